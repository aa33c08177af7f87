package com.e1c.g5rt.lock.inprocess;

import com.e1c.annotations.ParametersAreNonnullByDefault;

/**
 * Интерфейс для аннотирования пакета с помощью объявления его ParametersAreNonnullByDefault.
 */
@ParametersAreNonnullByDefault
interface NonnullDefaults {

}
