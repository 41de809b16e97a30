package LorveTia;

/**
 * Procedure type.
 */
enum ProcedureType
{
	ST_STORED_PROCEDURE,
	ST_TABLE,
	ST_VIEW;

	/**
	 * Returns all members of this enumeration.
	 *
	 * @return The array with all members of the enumeration.
	 */
	public static final ProcedureType[] getAll()
	{
		// Returns a clone so callers cannot change the shared values array.
		return values().clone();
	}

	/**
	 * Creates an enumeration instance from the given name.
	 *
	 * @param name Member name.
	 * @return Enumeration instance.
	 */
	public static ProcedureType fromName(String name)
	{
		// The name must match a member exactly, or valueOf throws IllegalArgumentException.
		return Enum.valueOf(ProcedureType.class, name);
	}
};
