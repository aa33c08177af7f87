// Stand-in for the host's module com.e1c.g5rt.types: required by the lock module, but none of its sources use it.
module com.e1c.g5rt.types {
}
