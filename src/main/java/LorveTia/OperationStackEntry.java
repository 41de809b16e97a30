package LorveTia;

/**
 * An operation running in a request, with the schema of its entity set.
 */
class OperationStackEntry {
	private SchemaParser descriptor;

	OperationStackEntry(SchemaParser descriptor) {
		// The given parser itself is held, so later changes to it show here.
		this.descriptor = descriptor;
	}

	SchemaParser getDescriptor() {
		return descriptor;
	}
}
