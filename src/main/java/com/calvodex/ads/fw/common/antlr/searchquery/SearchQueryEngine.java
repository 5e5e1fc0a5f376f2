/*
 * Translates a search-query string into another query syntax by parsing it with the generated
 * lexer and parser and then visiting the tree. translateToDSQuery builds the parser and visits the
 * query's expression, and each visit method returns the text for its node. Comparisons become
 * field:value, and binary operators come out in upper case. A child of a binary node is wrapped in
 * parentheses when its operator differs from its parent's, so the grouping held by the tree stays
 * visible in the output.
 */
package com.calvodex.ads.fw.common.antlr.searchquery;

import com.calvodex.ads.fw.common.antlr.searchquery.SearchQueryParser.*;

import org.antlr.v4.runtime.*;

public class SearchQueryEngine extends SearchQueryBaseVisitor<String> {
    public static String translateToDSQuery(String query) {
        SearchQueryParser parser = new SearchQueryParser(new CommonTokenStream(new SearchQueryLexer(CharStreams.fromString(query))));
        parser.removeErrorListeners();
        // With the listeners removed and the bail strategy set, the first syntax error throws
        // ParseCancellationException instead of recovering and translating part of the input, as
        // with "a = 1 ! b = 2".
        parser.setErrorHandler(new BailErrorStrategy());
        return new SearchQueryEngine().visit(parser.query().expr());
    }

    public String visitNot(NotContext ctx) {
        return "NOT " + visit(ctx.expr());
    }

    public String visitBinary(BinaryContext ctx) {
        return operand(ctx.expr(0), ctx) + " " + ctx.op.getText().toUpperCase() + " " + operand(ctx.expr(1), ctx);
    }

    public String visitGroup(GroupContext ctx) {
        return "(" + visit(ctx.expr()) + ")";
    }

    public String visitComparison(ComparisonContext ctx) {
        String field = ctx.WORD(0).getText() + ":", op = ctx.OP().getText(), value = ctx.value.getText();
        // = is dropped, other operators are kept after the colon, and != becomes a NOT prefix: "c
        // <= x" gives "c:<=x" and "LEVEL != info" gives "NOT LEVEL:info".
        return op.equals("!=") ? "NOT " + field + value : field + (op.equals("=") ? "" : op) + value;
    }

    private String operand(ExprContext operand, BinaryContext parent) {
        String translated = visit(operand);
        // For "a = 1 or b > 2 AND d >= 4", the AND child of the OR node gets parentheses: "a:1 OR
        // (b:>2 AND d:>=4)".
        return operand instanceof BinaryContext child && child.op.getType() != parent.op.getType() ? "(" + translated + ")" : translated;
    }
}
