package LorveTia;

/**
 * A tag attribute's value whose [..] expressions are evaluated in the request when it is read.
 */
class ExpressionValue {
	private String text;

	ExpressionValue(String text, TagNode tag) {
		// The tag is not kept. The text is evaluated anew on each call, so the result follows the
		// request.
		this.text = text;
	}

	String evaluate(RequestContext context) throws OperationException {
		return context.evaluate(text);
	}
}
