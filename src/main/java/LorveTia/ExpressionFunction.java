/*
 * Marker subtype of ScalarExpression that adds no members.
 */
package LorveTia;

public interface ExpressionFunction extends ScalarExpression {
}
