package LorveTia;

/*
 * A filter for encoding data.
 *
 */
class EncodingFilter extends FilterBase implements StreamFilter
{
    /**
     * Created lazily by process, not by the constructor.
     */
    private Encryptor encryptor = null;
    private int blockSize = 16;
    private ByteSink outputListener = null;

    /*
     * Builds the filter.
     *
     */
    public EncodingFilter(int blockSize)
    {
        // Initialize the filter.
        this.blockSize = blockSize;
        // State 0 creates the encryptor on the first process call and moves to 3; state 1 resets
        // it and moves to 2; any other state does nothing.
        state = 0;
        buffer = new ByteQueue();
        reset();
    }

    /*
     * Processes the data in the passed buffer.
     *
     */
    @Override
    public int process(byte[] data, int offset, int length)
        throws EncodingException
    {
        int nextByte = 0;

        try {
            // Use the current state to decide what to do.
            switch (state) {

                case 0:
                    state = 3;

                    // Create the encryptor.
                    this.encryptor = new Encryptor(null, this.blockSize, this,
                        (length > 0) ? length : 4096);

                    break;

                case 1:
                    if(this.encryptor == null)
                        this.encryptor = new Encryptor(null, this.blockSize, this, length);

                    this.encryptor.reset();
                    state = 2;
                    return 0;

                case 3:
                    break;

                default:
                    return 0;
            }

            // Bytes are drained from the queue into the encryptor only when isEmpty() is false.
            if (isEmpty() == false)
                while ((nextByte = readByte()) != -1)
                    this.encryptor.update(nextByte);

            return 0;
        } catch (Exception e) {
            throw new EncodingException(104, "Error encoding data.");
        }
    }

    public void setOutputListener(ByteSink listener) {
        outputListener = listener;
    }

    /*
     * Writes the encoded output to the listener.
     *
     */
    public void write(byte[] outputBlock, int outputOffset, int outputLength) {
        // Listener failures are swallowed so output counting goes on; totalBytes counts bytes even
        // with no listener set.
        try { if(this.outputListener != null) { this.outputListener.write(outputBlock, outputOffset, outputLength); } } catch(Exception e) { }

        totalBytes += outputLength;
    }
}
