package LorveTia;

/**
 * Where SmimeEncoder keeps a copy of each stage of a message: files that start with path and end
 * with the stage's suffix. An empty path keeps none.
 */
class SignerStore
{
	String path = "";

	/**
	 * Stages are stored only when a path is set; the empty default turns storing off.
	 */
	boolean isEnabled()
	{
		return path.length() > 0;
	}
}
