package LorveTia;

class HuffmanNode{
    public int weight;
    public int symbol;
    public HuffmanNode left, right;

    /**
     * Leaf node holding a symbol and its count.
     */
    public HuffmanNode(int cnt, int symbol)
    {
        this.weight = cnt;
        this.symbol = symbol;
        this.left = null;
        this.right = null;
    }

    //
    //To make a new HuffmanTreeNode from two lower nodes. 
    //
    public HuffmanNode(HuffmanNode lower1, HuffmanNode lower2)
    {
        left = lower1;
        right = lower2;
        weight = lower1.weight + lower2.weight;
        // A leaf is recognised by a null left child, not by the symbol value.
        symbol = -1; //a non-leaf node has symbol -1
    }

    /**
     * Fills in the code bit length of each leaf symbol using the Huffman Tree.
     * 
     * @param bitLength bit length for each symbol(the index of this array), defined by the generated Huffman Tree. 
     * @param curDepth the depth of this node.
     */
    public void fillLengths(byte[] bitLength, int curDepth)
    {
        // Each symbol's code length equals its leaf depth; for example, a leaf under two internal
        // nodes gets length 2.
        if (left == null)
        {// this is a leaf node
            bitLength[symbol] = (byte) curDepth;
        }
        else
        {
            //pre-order traversal
            left.fillLengths(bitLength, curDepth + 1);
            right.fillLengths(bitLength, curDepth + 1);
        }
    }
}
