/**
 * Exports only the public exception package and keeps implementation classes internal.
 */
module com.e1c.g5rt.lock.inprocess {
    exports com.e1c.g5rt.lock.inprocess;

    // Reflective access lets the i18n module build the IMessageList implementation at runtime.
    opens com.e1c.g5rt.lock.inprocess.internal to com.e1c.g5i18n;

    requires com.e1c.annotations;
    requires com.e1c.g5i18n;
    requires jcip.annotations;
    requires com.e1c.g5rt.appengine.core.lock.espi;
    requires com.e1c.g5rt.bytes;
    requires com.e1c.g5rt.types;
    requires com.e1c.g5rt.utils.common;
    requires com.e1c.g5rt.utils.dump;
    requires com.google.common;
    requires org.slf4j;
    requires streamsupport;
}
