package LorveTia;

/**
 * Two conditions joined by AND or OR.
 */
public class CompoundNode extends QueryNode {
	public QueryNode left;
	public QueryNode right;
	public String operator;

	/**
	 * operator is kept as given; the constructor does not check that it is AND or OR.
	 */
	public CompoundNode(QueryNode left, String operator, QueryNode right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}
}
