package LorveTia;

import java.util.Vector;

class CaseExpression extends SelectClause
{
    public boolean allFunctions = false;
    public boolean implicitAlias = false;

    public CaseExpression(SqlParser parser) throws Exception
    {
        // The select expression may be 'CASE' or a list of expressions.
        //
        Token token = parser.peek();
        // A quoted "case" is treated as an identifier, not a keyword.
        if(token.equals("case") && !token.quoted)
        {
            parser.next();
            parseCase(parser);

            // Now find the terminator.
            //
            while(!parser.isAtEnd())
            {
                // Scans to the terminator, checking the token just read.
                token = parser.next();
                if(token.isTerminator())
                {
                    break;
                }
            }

            allFunctions = true;
            return;
        }

        parseSelectList(parser, false);

        // Are they all functions?
        //
        allFunctions = allSelectFunctions(parser);

        // Implicit alias when not all functions and no alias is set.
        //
        implicitAlias = (allFunctions == false) && (alias == null || alias.length() <= 0);
    }

    private boolean allSelectFunctions(SqlParser parser) throws Exception
    {
        int functions = 0;

        // If explicitly aliased, then it is not an 'allSelectFunctions' clause.
        //
        if(alias == null || alias.length() <= 0)
        {
            // Count the functions among the select expressions.
            //
            for(SelectExpression select : selects)
            {
                if(select instanceof FunctionCall)
                {
                    functions++;
                }
            }

            // Mixing functions with plain expressions is a parse error. A list with no functions
            // simply returns false.
            if(functions > 0)
            {
                if(functions == selects.size())
                {
                    return true;
                }
                else
                {
                    // Functions and other expressions can't be mixed.
                    //
                    parser.error("Expected functions in SELECT clause.");
                }
            }
        }
        return false;
    }

    private void parseCase(SqlParser parser) throws Exception
    {
        CaseSelectExpression selectedCase = new CaseSelectExpression("");

        // 'WHEN' is expected after 'CASE'.
        //
        Token token = parser.peek();
        if(token.equals("when"))
        {
            parser.next();

            selectedCase.conditions = new Vector<>();
            selectedCase.results = new Vector<>();

            // Each loop reads one WHEN condition and its THEN result. An ELSE replaces any earlier
            // else result, and the loop ends at END or at the end of input.
            while(true)
            {
                if(parser.isAtEnd())
                {
                    break;
                }

                ConditionExpression binaryExpression = parseCondition(parser);
                parser.expect("then");
                parser.next();

                SelectExpression[] trueExpression = new SelectExpression[1];
                parseExpression(parser, true, null, trueExpression);

                selectedCase.conditions.add(binaryExpression);
                selectedCase.results.add(trueExpression[0]);

                if(parser.peek().equals("else") == true)
                {
                    // Consume 'else'.
                    //
                    parser.next();

                    // Get expression.
                    //
                    parser.next();

                    SelectExpression[] elseExpression = new SelectExpression[1];
                    parseExpression(parser, true, null, elseExpression);

                    selectedCase.elseResult = elseExpression[0];
                }

                token = parser.next();
                if(token.equals("end") == true)
                {
                    break;
                }
            }

            // Process the 'AS' clause.
            //
            token = parser.next();
            if(token.equals("as"))
            {
                token = parser.next();
            }
            selectedCase.name = token.text;

            selects.add(selectedCase);
            return;
        }
        parser.error("Expected 'WHEN' clause.");
    }
}
