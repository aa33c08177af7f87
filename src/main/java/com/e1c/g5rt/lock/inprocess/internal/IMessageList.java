/*
 * Localized message texts for lock failures; LocalizableFactory builds the implementation from the
 * Russian templates, and {0} is filled from the method argument.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

@Localizable
interface IMessageList {
	/**
	 * Shared instance, created once when the interface is initialized.
	 */
	IMessageList Messages = (IMessageList) LocalizableFactory.create(IMessageList.class);

	@RuString("Истекло время ожидания блокировки. Конфликтующая блокировка: {0}.")
	String lock_timeout_exception(String aConflict);

	@RuString("Взаимная блокировка: {0}.")
	String deadlock_exception(String aCycle);

	@RuString("Ошибка при попытке установить блокировку.")
	String lock_aborted_exception();

	@RuString("Ожидание блокировки было прервано.")
	String lock_interrupted_exception();

}
