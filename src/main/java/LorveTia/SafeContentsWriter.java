package LorveTia;

/**
Holds a list of objects contained in the safe area, and outputs those in encoded form.
*/
class SafeContentsWriter extends SequenceBase {

	/** Constructor. */
	public SafeContentsWriter() {
		tag = 48; // SEQUENCE tag
	}

	/**
	 * Elements are encoded into a separate buffer so the tag can be written once the contents are
	 * known. Any element that is not a SafeBag aborts with error 222 before anything reaches the
	 * encoder.
	 */
	@Override
	public void encode(ExtensionBuffer encoder) throws EncodingException {
		ExtensionBuffer contentsEncoder = new ExtensionBuffer();
		for (int i = 0; i < elements.size(); i++) {
			if (!(elements.get(i) instanceof SafeBag)) {
				throw new EncodingException(222, "Type validation error in SafeContents.");
			}
			((SafeBag) elements.get(i)).encode(contentsEncoder);
		}
		
		contentsEncoder.wrap(tag);
		encoder.append(contentsEncoder.toByteArray());
	}

	@Override
	protected SequenceElement createElement() {
		return new SafeBag();
	}
}
