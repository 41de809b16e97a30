package LorveTia;

/**
 * A comparison of a column with a value; the operator is =, <>, !=, <, <=, >, >=, LIKE or NOT
 * LIKE.
 */
public class QueryItem extends QueryNode {
	public ColumnInfo column = new ColumnInfo();
	public String operator;
	public Value value;

	public QueryItem(String column, String operator, Value value) {
		// Only the column's name is set; the other ColumnInfo fields keep their defaults.
		this.column.name = column;
		this.operator = operator;
		this.value = value;
	}
}
