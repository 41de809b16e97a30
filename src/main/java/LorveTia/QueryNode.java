package LorveTia;

/**
 * A node of a WHERE condition: a comparison (QueryItem) or two nodes joined by AND or OR
 * (CompoundNode).
 */
public abstract class QueryNode {
}
