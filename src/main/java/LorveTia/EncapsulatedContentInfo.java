package LorveTia;

/**
 * The ContentInfo that a SignedData signs.
 */
class EncapsulatedContentInfo extends Pkcs7ContentParser
{
	public EncapsulatedContentInfo(boolean present)
	{
		// Only present is set; the other inherited fields keep their defaults.
		this.present = present;
	}
}
