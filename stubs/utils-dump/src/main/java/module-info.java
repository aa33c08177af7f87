// Stand-in for the host's module com.e1c.g5rt.utils.dump.
module com.e1c.g5rt.utils.dump {
	exports com.e1c.g5rt.utils.dump;
}
