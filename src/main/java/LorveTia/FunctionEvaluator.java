package LorveTia;

import java.util.ArrayList;
import java.util.List;

class FunctionEvaluator
{
  protected FunctionCall formula;
  protected FunctionResolver resolver;
  protected FunctionInfo function;
  protected String connectionName;
  protected List<SettingsStore> columns = null;

  private FunctionEvaluator()
  {
  }

  /**
   * Arguments are validated before columns is set, so a bad function name or argument count throws
   * before any evaluator is returned.
   */
  public static FunctionEvaluator create(FunctionCall formula, FunctionResolver resolver, String connectionName, List<SettingsStore> metadataColumns) throws OperationException
  {
    FunctionEvaluator evaluator = new FunctionEvaluator();
    evaluator.formula = formula;
    evaluator.resolver = resolver;
    evaluator.function = resolver.resolve(formula);
    evaluator.connectionName = connectionName;
    evaluator.validateArguments();
    evaluator.columns = metadataColumns;
    return evaluator;
  }

  /**
   * Checks the argument count against the resolved function's [minArgs, maxArgs] range. For
   * example, with min 1 and max 2, three arguments fail.
   */
  private void validateArguments() throws OperationException
  {
    FunctionInfo fi = function;

    // Invalid function name ?
    if (fi == null)
    {
      throw ErrorMessages.createException("sql:function", "Unknown function: {0}", formula.name);
    }

    int count = formula.arguments.size();
    if (count > fi.maxArgs)
    {
      throw new OperationException(
          "sql:function",
          "Function '" + formula.name + "' accepts at most " + fi.maxArgs + " arguments.");
    }
    if (count < fi.minArgs)
    {
      throw new OperationException(
          "sql:function",
          "Function '" + formula.name + "' accepts at least " + fi.minArgs + " arguments.");
    }
  }

  public FunctionInfo getFunction()
  {
    return function;
  }

  public String evaluate(SettingsStore row) throws OperationException
  {
    return evaluateFormula(this, row, columns);
  }

  private static String resolveName(String columnName, List<SettingsStore> metadataColumns) throws OperationException
  {
    String actualname = columnName;

    // Only when UseInternalName is on does a matching column's InternalColumnName replace the
    // name. An empty or missing internal name keeps the original, and any exception while looking
    // it up also keeps the original.
    if (GoogleAdoOpsRegistry.SETTINGS.getBoolean("UseInternalName"))
    {
      try
      {
        if (metadataColumns != null)
        {
          for (SettingsStore column : metadataColumns)
          {
            if (NameMatcher.matches(columnName, ColumnHelper.getColumnName(column)))
            {
              // Match found: use the internal column name, if any.
              //
              actualname = column.get("InternalColumnName");
              if (actualname != null && actualname.length() > 0)
                return actualname;
              else
                actualname = columnName;
              break;
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    }

    return actualname;
  }

  /**
   * Returns null when there is no evaluator, no resolver or no resolved function. Nested function
   * arguments are evaluated recursively first and their results are passed on as strings.
   */
  private static String evaluateFormula(FunctionEvaluator evaluator, SettingsStore row, List<SettingsStore> metadataColumns) throws OperationException
  {
    if(evaluator == null || evaluator.resolver == null)
    {
      return null;
    }

    FunctionCall formula = evaluator.formula;
    FunctionInfo fi = evaluator.function;

    // Invalid function name ?
    if (fi == null)
    {
      return null;
    }

    List<String> args = new ArrayList<String>();
    for (int i = 0; i < formula.arguments.size(); i++)
    {
      Object token = formula.arguments.get(i);
      if (token instanceof FunctionCall)
      {
        args.add(evaluateFormula(FunctionEvaluator.create((FunctionCall)token, evaluator.resolver, evaluator.connectionName, evaluator.columns), row, metadataColumns));
        continue;
      }

      if (token instanceof SelectExpression)
      {
        // A column reference needs a row, so evaluating statically with a null row throws.
        if (row == null)
        {
          throw new OperationException("Formula", "This function is result dependent and cannot be evaluated statically.");
        }

        SelectExpression sc = (SelectExpression)token;
        String columnname = sc.name;
        // Remove any qualification info
        String[] pieces = columnname.split("\\.");

        if (pieces.length > 0)
        {
          // Take the last one as the Column name
          columnname = pieces[pieces.length - 1];
          columnname = resolveName(columnname, metadataColumns);
          if (sc.qualifier != null && !sc.qualifier.equals(""))
          {
            // Hierarchical rows join the qualifier with "." and flat rows with "_". For example,
            // qualifier "t" and column "x" give "t.x" or "t_x".
            if (row.isHierarchical())
            {
              columnname = sc.qualifier + '.' + columnname;
            }
            else
            {
              columnname = sc.qualifier + '_' + columnname;
            }
          }

          // Handle case
          if (row.isHierarchical())
          {
            // Hierarchical rows are looked up by lowercase name, so the qualifier is lowercased
            // too.
            columnname = columnname.toLowerCase();
          }
        }

        // Get it!
        args.add((row == null) ? null : row.get(columnname));
        continue;
      }

      if (token instanceof Token)
      {
        args.add(((Token)token).text);
      }
    }

    // No Parameters and not one with input assume simple function or operator
    if (args.size() == 0)
    {
      // The function will just resolve the expression
      return fi.invoke(row, formula, null, new String[0]);
    }

    // Expression is an expression not a function
    if (fi.type.equals("EXPR"))
    {
      // Call with empty parameter list and pass the expr
      return fi.invoke(row, formula, null, args.toArray(new String[0]));
    }

    // Invocation shapes: no arguments gives two empty arrays. An EXPR function gets every argument
    // as the second array. Otherwise the first argument goes alone in the first array and the rest
    // in the second. For example, args [a,b,c] become first=[a] and others=[b,c].
    if (args.size() == 1)
    {
      // Only one arg: the value already evaluated
      return fi.invoke(row, formula, args.toArray(new String[0]), new String[0]);
    }

    // Pass the first parameter alone and the other in the expr parms
    String[] first = {args.get(0)};
    String[] others = new String[args.size() - 1];
    System.arraycopy(args.toArray(new String[0]), 1, others, 0, others.length);
    return fi.invoke(row, formula, first, others);
  }
}
