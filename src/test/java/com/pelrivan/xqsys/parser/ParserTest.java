/*
 * Parses one query per statement kind and compares the XQNode tree, flattened into one line by
 * tree, with an expected string. EXPR, var and name spell out the fixed chains the grammar builds
 * for an expression, a variable and a name step. assertError requires a ParseException that gives
 * the line and column.
 */
package com.pelrivan.xqsys.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The trees the parser builds for each statement kind, as CodeBuilder and its helpers read them.
 * A tree is written Name'value', a single child after '>', several children in [ ]. The names are
 * ParserTreeConstants.jjtNodeName[id] (LikeLiteral, LikeOp, MatchString for 1000-1002), so they
 * stand for the numeric ids the builders switch on.
 */
public class ParserTest {

    /**
     * Every expression used as an operand or a clause body begins with this three-node chain, even
     * when it is a single step.
     */
    private static final String EXPR = "Expr>PathExpr>RelativePathExpr";

    /**
     * The Variable node keeps the leading $ in its value, as in var("$b").
     */
    private static String var(String name) {
        return "StepExpr>OtherStepExpr>PrimaryExpr>Variable'" + name + "'";
    }

    private static String name(String local) {
        return "StepExpr>OtherStepExpr>PrimaryExpr>NodeTest>NameTest>QName>LocalPart'" + local + "'";
    }

    /**
     * A null value prints no quotes, but an empty-string value prints '', as in MatchString'' for
     * the LIKE "" pattern.
     */
    private static String tree(XQNode n) {
        StringBuilder sb = new StringBuilder(n.toString());
        if (n.getValue() != null) {
            sb.append('\'').append(n.getValue()).append('\'');
        }
        int kids = n.getNumChildren();
        if (kids == 1) {
            sb.append('>').append(tree(n.getChild(0)));
        } else if (kids > 1) {
            sb.append('[');
            for (int i = 0; i < kids; i++) {
                sb.append(i > 0 ? ", " : "").append(tree(n.getChild(i)));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    private static void assertTree(String query, String expected) throws ParseException {
        assertEquals(expected, tree(new Parser(query).getRootNode()));
    }

    /**
     * A query that parses reaches fail, whose AssertionError passes the ParseException catch
     * untouched.
     */
    private static void assertError(String query, String position) {
        try {
            new Parser(query);
            fail("no error for " + query);
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("at line " + position));
        }
    }

    @Test
    public void flwr() throws ParseException {
        // Both bindings become InClause children of one ForClause; root( keeps its opening
        // parenthesis in its value, and the argument is its only child.
        assertTree("FOR $b IN root(\"db:r\")/book, $c IN $b/x LET $t := $b WHERE $t RETURN $c",
            "Input>Expr>FLWRExpr[ForClause["
            + "InClause[Variable'$b', " + EXPR + "[StepExpr>OtherStepExpr>PrimaryExpr>FunctionCall'root('>"
            + EXPR + ">StepExpr>OtherStepExpr>PrimaryExpr>Literal>StringLiteral'db:r', StepDelimiter'/', "
            + name("book") + "]], "
            + "InClause[Variable'$c', " + EXPR + "[" + var("$b") + ", StepDelimiter'/', " + name("x") + "]]], "
            + "LetClause>AssignmentClause[Variable'$t', " + EXPR + ">" + var("$b") + "], "
            + "WhereClause>" + EXPR + ">" + var("$t") + ", ReturnClause>" + EXPR + ">" + var("$c") + "]");
    }

    @Test
    public void pathStepsAndPredicates() throws ParseException {
        String op = "StepExpr>OtherStepExpr>PrimaryExpr>StepOperator>";
        // Steps are separated by StepDelimiter nodes holding / or //. text(), string(), comment()
        // and data() become StepOperator tests, and both predicates on . go under one
        // StepQualifiers node, in order.
        assertTree("$b//c/@*/*/text()/string()/comment()/data()/.[@id = \"b1\"][2]",
            "Input>" + EXPR + "[" + var("$b") + ", StepDelimiter'//', " + name("c") + ", StepDelimiter'/', "
            + "StepExpr>AxisStepExpr[Axis'@', NodeTest>NameTest'*'], StepDelimiter'/', "
            + "StepExpr>OtherStepExpr>PrimaryExpr>NodeTest>NameTest'*', StepDelimiter'/', "
            + op + "TextTest, StepDelimiter'/', " + op + "StringTest, StepDelimiter'/', "
            + op + "CommentTest, StepDelimiter'/', " + op + "DataTest, StepDelimiter'/', "
            + "StepExpr>OtherStepExpr[PrimaryExpr>Dot, StepQualifiers["
            + "Expr>EqualityExpr[PathExpr>RelativePathExpr>StepExpr>AxisStepExpr[Axis'@', "
            + "NodeTest>NameTest>QName>LocalPart'id'], EqualityOperator'=', "
            + "PathExpr>RelativePathExpr>StepExpr>OtherStepExpr>PrimaryExpr>Literal>StringLiteral'b1'], "
            + EXPR + ">StepExpr>OtherStepExpr>PrimaryExpr>Literal>NumericLiteral'2']]]");
    }

    @Test
    public void booleansLikeAndFunctionCalls() throws ParseException {
        String b = "PathExpr>RelativePathExpr>" + var("$b");
        // or binds more loosely than and, so OrExpr holds the like comparison and an AndExpr. The
        // pattern a%b_ is split into MatchString and LikeOp nodes, and the operator keeps its
        // written case.
        assertTree("$b like \"a%b_\" or not($b and $b) and $b LIKE \"\"",
            "Input>Expr>OrExpr[EqualityExpr[" + b + ", EqualityOperator'like', "
            + "LikeLiteral[MatchString'a', LikeOp'%', MatchString'b', LikeOp'_']], "
            + "AndExpr[PathExpr>RelativePathExpr>StepExpr>OtherStepExpr>PrimaryExpr>FunctionCall'not('>"
            + "Expr>AndExpr[" + b + ", " + b + "], "
            + "EqualityExpr[" + b + ", EqualityOperator'LIKE', LikeLiteral>MatchString'']]]");
    }

    @Test
    public void conditionalSortAndCast() throws ParseException {
        assertTree("if ($b > 1) then $c else $d",
            "Input>Expr>IfExpr[Expr>RelationalExpr[PathExpr>RelativePathExpr>" + var("$b")
            + ", RelationalOperator'>', PathExpr>RelativePathExpr>StepExpr>OtherStepExpr>PrimaryExpr>"
            + "Literal>NumericLiteral'1'], ThenClause>" + EXPR + ">" + var("$c") + ", ElseClause>"
            + EXPR + ">" + var("$d") + "]");
        // Each SortSpecList holds one key, its optional SortOperator and a nested SortSpecList for
        // the next key; DESCENDING is stored in lowercase.
        assertTree("($b) sortby ($c DESCENDING, $d)",
            "Input>Expr>SortExpr[PathExpr>RelativePathExpr>StepExpr>OtherStepExpr>PrimaryExpr>"
            + "ParenthesizedExpr>" + EXPR + ">" + var("$b") + ", SortSpecList[" + EXPR + ">" + var("$c")
            + ", SortOperator'descending', SortSpecList>" + EXPR + ">" + var("$d") + "]]");
        assertTree("cast as xsd:integer($b)",
            "Input>" + EXPR + ">StepExpr>OtherStepExpr>PrimaryExpr>CastExpr[Datatype>QName["
            + "Prefix'xsd', LocalPart'integer'], ParenthesizedExpr>" + EXPR + ">" + var("$b") + "]");
    }

    @Test
    public void constructors() throws ParseException {
        // &amp; is already turned into & in the StringContent value, a {...} value becomes an
        // EnclosedExpr, " t " keeps its blanks, and the blanks around <s/> give no node.
        assertTree("<r a=\"x&amp;\" b='{$c}'> t {$d} <s/> </r>",
            "Input>" + EXPR + ">StepExpr>OtherStepExpr>PrimaryExpr>ElementConstructor[TagName>LocalPart'r', "
            + "Attribute[NameSpec'a', AttributeValue>StringContent'x&'], "
            + "Attribute[NameSpec'b', AttributeValue>EnclosedExpr>" + EXPR + ">" + var("$c") + "], "
            + "ElementContent>StringContent' t ', ElementContent>EnclosedExpr>" + EXPR + ">" + var("$d")
            + ", ElementContent>ElementConstructor>TagName>LocalPart's']");
    }

    @Test
    public void namespaceAndParam() throws ParseException {
        // The namespace declaration becomes a NameSpace child of Input beside the expression, and
        // bk:x splits into Prefix and LocalPart.
        assertTree("namespace bk = \"urn:b\"\nparam $p/bk:x",
            "Input[NameSpace[NameSpaceName'bk', NameSpaceValue'urn:b'], " + EXPR + "["
            + "StepExpr>OtherStepExpr>PrimaryExpr>Param>Variable'$p', StepDelimiter'/', "
            + "StepExpr>OtherStepExpr>PrimaryExpr>NodeTest>NameTest>QName[Prefix'bk', LocalPart'x']]]");
    }

    @Test
    public void databaseAndRootStatements() throws ParseException {
        // The quotes around a database name are dropped, and a trailing semicolon adds no node.
        assertTree("CREATE DATABASE \"db\"", "Input>CreateDB>NCName'db'");
        assertTree("DROP DATABASE db;", "Input>DropDB>NCName'db'");
        assertTree("CREATE ROOT db:r WITH SCHEMA s", "Input>CreateRoot[RootName'db:r', SchemaName's']");
        assertTree("ALTER ROOT db:r WITH SCHEMA NONE", "Input>AlterRoot[RootName'db:r', None'NONE']");
        assertTree("DROP ROOT db:r", "Input>DropRoot>RootName'db:r'");
    }

    @Test
    public void indexStatements() throws ParseException {
        // UNIQUE or FULLTEXT comes first as its own node; the PATH part is optional and, when
        // present, follows RootName as an ordinary path tree.
        assertTree("CREATE UNIQUE INDEX i ON db:r PATH a/@b/data()",
            "Input>CreateIndex[Unique'UNIQUE', NCName'i', RootName'db:r', " + EXPR + "[" + name("a")
            + ", StepDelimiter'/', StepExpr>AxisStepExpr[Axis'@', NodeTest>NameTest>QName>LocalPart'b'], "
            + "StepDelimiter'/', StepExpr>OtherStepExpr>PrimaryExpr>StepOperator>DataTest]]");
        assertTree("CREATE FULLTEXT INDEX f ON db:r",
            "Input>CreateIndex[Fulltext'FULLTEXT', NCName'f', RootName'db:r']");
        assertTree("DROP INDEX i ON db:r", "Input>DropIndex[NCName'i', RootName'db:r']");
    }

    @Test
    public void permissions() throws ParseException {
        // the last operation PERMISSIONS and the FOR after it come as one token
        assertTree("SET PERMISSIONS ALLOW ROOT READ, DENY USER PERMISSIONS FOR bob ON DATABASE db",
            "Input>SetPermissions[Permission[OpModifier'ALLOW', ResourceType'ROOT', Operation'READ'], "
            + "Permission[OpModifier'DENY', ResourceType'USER', Operation'PERMISSION'], "
            + "UserName'bob', ResourceType'DATABASE', ResourceID'db']");
        assertTree("CLEAR PERMISSIONS FOR bob ON ROOT db:r RECURSIVE",
            "Input>ClearPermissions[UserName'bob', ResourceType'ROOT', ResourceID'db:r', "
            + "Recursive'RECURSIVE']");
    }

    @Test
    public void documentStatements() throws ParseException {
        assertTree("INSERT DOCUMENT <b/> INTO db:r",
            "Input>Expr>InsertDocExpr[" + EXPR + ">StepExpr>OtherStepExpr>PrimaryExpr>ElementConstructor>"
            + "TagName>LocalPart'b', RootName'db:r']");
        assertTree("DELETE DOCUMENT $d", "Input>Expr>DeleteDocExpr>" + EXPR + ">" + var("$d"));
        assertTree("REPLACE DOCUMENT $d WITH $e",
            "Input>Expr>ReplaceDocExpr[" + EXPR + ">" + var("$d") + ", " + EXPR + ">" + var("$e") + "]");
    }

    @Test
    public void nodeEdits() throws ParseException {
        String path = EXPR + "[" + var("$d") + ", StepDelimiter'/', " + name("a") + "]";
        // INTO nests the path and an As node under IntoClause. BEFORE is the value of
        // BeforeAfterClause, with the path as its only child.
        assertTree("INSERT $n INTO $d/a AS LAST",
            "Input>Expr>InsertExpr[" + EXPR + ">" + var("$n") + ", InsertLocation>IntoClause["
            + path + ", As'LAST']]");
        assertTree("INSERT $n BEFORE $d/a",
            "Input>Expr>InsertExpr[" + EXPR + ">" + var("$n") + ", InsertLocation>BeforeAfterClause'BEFORE'>"
            + path + "]");
        assertTree("DELETE $d/a TEXT", "Input>Expr>DeleteExpr[" + path + ", LocationQualifier'TEXT']");
        assertTree("REPLACE $d/a WITH $n", "Input>Expr>ReplaceExpr[" + path + ", " + EXPR + ">" + var("$n") + "]");
    }

    @Test
    public void errorsNameTheirLineAndColumn() {
        assertError("FOR $b IN $c\nRETURN ]", "2, column 8");
        // a character no token takes
        assertError("$b & 1", "1, column 4");
        assertError("<a></b>", "1, column 6");
    }
}
