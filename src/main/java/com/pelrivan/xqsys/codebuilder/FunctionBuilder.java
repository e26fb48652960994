/*
 * Turns a function-call parse node into an expression tree for the query plan. buildFunctionExpr
 * matches the call name case-insensitively; the name still carries its trailing "(". root, files,
 * document and not get a fresh expression object. distinct, the four aggregates, SchemaValidate,
 * TextSearch and AttribCtor go to create methods that compile their own argument children and
 * return at once. Any other name is loaded by reflection from the functions package. In both of
 * those other cases every argument child is compiled through the shared CodeBuilder, and then the
 * arguments are validated. setCR and setNSR must run before building root, files or document
 * calls, because those objects receive whatever resolver and registry are held at that moment.
 */
package com.pelrivan.xqsys.codebuilder;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.xqsys.functions.AggrExpr;
import com.pelrivan.xqsys.parser.ParserTreeConstants;
import com.pelrivan.xqsys.parser.XQNode;
import com.pelrivan.xqsys.xqep.DistinctExpr;
import com.pelrivan.xqsys.xqep.SchemaValidateExpr;
import com.pelrivan.xqsys.xqep.SortByExpr;
import com.pelrivan.xqsys.xqep.TextSearchExpr;
import com.pelrivan.xqsys.xqep.XAttribCtorExpr;
import com.pelrivan.xqsys.xqep.XDBRootExpr;
import com.pelrivan.xqsys.xqep.XFileRootExpr;
import com.pelrivan.xqsys.xqep.XFunctionExpr;
import com.pelrivan.xqsys.xqep.XNotExpr;
import com.pelrivan.xqsys.xqep.XQExpr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * This is a helper class for the CodeBuilder
 * It handles function calls
 *
 * - builds function expressions
 *
 */
public class FunctionBuilder {

    /**
     * Every argument subtree is compiled by calling back into this CodeBuilder, so nested calls
     * reach buildFunctionExpr again through it.
     */
    private CodeBuilder m_cb;
    private XQNode m_rootPTNode;
    private XQExpr m_XQEPRoot;
    /**
     * Handed to each XDBRootExpr and XFileRootExpr when it is built; it stays null until setCR is
     * called.
     */
    private CollectionResolver m_cr;
    private NameSpaceRegistry m_nsr;

    public FunctionBuilder(CodeBuilder cb) {
        m_cb = cb;
    }

 	/**
 	* Compile a Function expression tree
 	* This method create the tree for a  function
 	*
 	* @param node Non-Terminal Leaf  Parse Tree node.
 	* @return first node of the XQEP Tree Generated
 	* @exception CompileException Throws exception in case of invalid compilation.
 	*/
    public XQExpr buildFunctionExpr(XQNode node) throws CompileException {
        XFunctionExpr funcExpr = null;
        XQNode argNode = null;
        XQExpr argExpr = null;
        // 72: function call node
        if(node.getID() != ParserTreeConstants.JJTFUNCTIONCALL) {
            FailUtil.assertFailure();
        }
        int num_children = node.jjtGetNumChildren();
        // The parser value includes the opening parenthesis, which is why every comparison below
        // uses strings such as "sum(".
        String funcName = node.getValue();
        XDBRootExpr rootExpr = null;
        XFileRootExpr fileRootExpr = null;
        String className = null;


        // Special Purpose Collection/Root Functions
        if(funcName.compareToIgnoreCase("root(") == 0) {  // collection access
 	    // root( receives only the collection resolver, while files( and document( both build the
 	    // same XFileRootExpr with the registry and the resolver.
 	    rootExpr = new XDBRootExpr();
	   rootExpr.setCR(m_cr);
	   funcExpr = rootExpr;
        } else if(funcName.compareToIgnoreCase("files(") == 0) {
            fileRootExpr = new XFileRootExpr();
            fileRootExpr.setNSR(m_nsr);
            fileRootExpr.setCR(m_cr);
            funcExpr = fileRootExpr;
        } else if(funcName.compareToIgnoreCase("document(") == 0) {
            fileRootExpr = new XFileRootExpr();
            fileRootExpr.setNSR(m_nsr);
            fileRootExpr.setCR(m_cr);
            funcExpr = fileRootExpr;
        } else if(funcName.compareToIgnoreCase("not(") == 0) {
            funcExpr = new XNotExpr();
        } else if(funcName.compareToIgnoreCase("distinct(") == 0) {
            // The dedicated builders return here, so neither the generic argument loop nor
            // validateArgs runs for them.
            return createDistinctExprTree(node);
        } else if(funcName.compareToIgnoreCase("sum(") == 0
       	|| funcName.compareToIgnoreCase("avg(") == 0
       	|| funcName.compareToIgnoreCase("min(") == 0
       	|| funcName.compareToIgnoreCase("max(") == 0) {
            return createAggrExpr(funcName, node);
        } else if(funcName.compareToIgnoreCase("SchemaValidate(") == 0) {
            return createSchemaValidate(node);
        } else if(funcName.compareToIgnoreCase("TextSearch(") == 0) {
            return createTextSearch(node);
        } else if(funcName.compareToIgnoreCase("AttribCtor(") == 0) {
            return createAttribCtor(node);
        } else {

            // For example "foo(" becomes "foo", and the class looked up is
            // com.pelrivan.xqsys.functions.fooExpr.
            funcName = funcName.substring(0, funcName.length() - 1);//now remove the left parenthesis
            className = funcName + "Expr";
            // create the Function Implementation Class
            try {

                // The class needs an accessible no-argument constructor. Because the cast is
                // inside the try, a class that is not an XFunctionExpr also ends up as a
                // CompileException.
                Class funcClass = Class.forName(
                                      "com.pelrivan.xqsys.functions." + className);
                funcExpr = (XFunctionExpr)funcClass.newInstance();

            } catch(Exception ex) {
                throw new CompileException("Unable to load class "
                                           + className + " :" + ex.getMessage());
            }
        }

        if(funcExpr == null) {
            throw new CompileException(
                "FunctionBuilder Error: Invalid function name !");
        }
        // now get all the args of the function and addArgs() for them
        for (int cnt = 0; cnt < num_children; cnt++) {
            argExpr = null;
            argNode = (XQNode) node.jjtGetChild(cnt);
            // 21: value expression node
            if(argNode.getID() != ParserTreeConstants.JJTEXPR) {
                FailUtil.assertFailure();
            }
            argExpr = null;
            argExpr = m_cb.buildExpression(argNode, null, false);
            if(argExpr == null) {
                throw new CompileException(
                    "FunctionBuilder Error: Invalid Expression. Argument #" + (cnt
                    + 1));
            }
            funcExpr.addArg(argExpr);
        }
        // Runs only after every argument has been added, so checks on the argument count see the
        // full list.
        funcExpr.validateArgs();
        return funcExpr;
    }

    // set methods
    public void setCR(CollectionResolver cr) {
        m_cr = cr;
    }

    /**
     * Compiles only child 0 and wraps it in a SortByExpr with one sort key given as null and true.
     * That sorted stream becomes the source of the DistinctExpr; any further children are not
     * compiled.
     */
    XQExpr createDistinctExprTree(XQNode node)  throws CompileException {

        DistinctExpr distinctExpr = new DistinctExpr();
        SortByExpr sortExpr = new SortByExpr();
        sortExpr.setSrcExpr(m_cb.buildExpression(node.getChild(0), null, false));
        sortExpr.addSortKeyExpr(null, true);
        distinctExpr.setSrcExpr(sortExpr);
        return distinctExpr;
    }

    /**
     * SchemaValidate(file, source) evaluates the first argument at compile time to get a file name
     * and reads that whole file into the schema text. The second argument becomes the source to
     * validate. The file extension chooses DTD or XQ compilation.
     */
    XQExpr createSchemaValidate(XQNode node) throws CompileException {
        SchemaValidateExpr schemaExpr = new SchemaValidateExpr();
        StringValue sval = null;
        String xqSchema = null;
        String inputFileName = null;

        boolean isDTD = false;
        XQExpr firstChild = m_cb.buildExpression(node.getChild(0), null, false);
        XQExpr secondChild = m_cb.buildExpression(node.getChild(1), null, false);

	 try {
	    // The first value of the compiled first argument is fetched as a string during
	    // compilation, so that argument must be computable without runtime input, for example a
	    // literal. An XDBException is rethrown as a RuntimeException rather than a
	    // CompileException.
	    sval = (StringValue) firstChild.getValue(XQExpr.SCP_NEXT_VALUE, XmlBaseType.BT_STRING,
	                           null).getValue(XDMValue.FIRST_VALUE, XmlBaseType.BT_STRING);
        } catch( XDBException e) {
            throw new RuntimeException( e.getMessage());
        }
	 inputFileName = sval.getData();

	 xqSchema = "";
	 File xqFile = null;
	 BufferedReader inBinReader = null;
        boolean stopGettingStringLines = false;

	 try {
	    xqFile = new File(inputFileName);

	    // This RuntimeException is thrown inside the try, so the catch below rewraps it with the
	    // "Unable to load file:" prefix.
	    if (xqFile.exists() == false) {
                throw new RuntimeException("File does not exist:" + inputFileName);
            }

	    inBinReader = new BufferedReader(new FileReader(xqFile));

	    String cLine = null;

	    while(stopGettingStringLines == false) {
	        cLine = inBinReader.readLine();

                if (cLine == null) {
                    break; // reached EOF.
                } else {
                    // Each line is given a "\n", so a file with lines "a" and "b" yields "a\nb\n"
                    // whatever line endings it used.
                    xqSchema += cLine + "\n";
                }
	    }

        } catch( Exception e) {
            throw new RuntimeException("Unable to load file:" +inputFileName+" : "+e.getMessage());
        } finally {
            // Errors while closing are ignored, so they cannot hide an earlier load error.
            if (inBinReader != null) {
                try {
                    inBinReader.close();
                } catch (Exception e) {
                }
            }
        }

	 // Schema text and source are set before compiling, so the compile step sees both.
	 schemaExpr.setSchema(xqSchema);
	 schemaExpr.setSrcExpr(secondChild);
	 // Case-insensitive test of the last four characters: "s.DTD" checks from offset 1 and
	 // matches. Names shorter than four characters give a negative offset, regionMatches returns
	 // false, and compileXQ is used.
	 isDTD = inputFileName.regionMatches(true, inputFileName.length() - 4, ".dtd", 0, 4);
	 if (isDTD) {
	     schemaExpr.compileDTD();
	 } else {
	     schemaExpr.compileXQ();
	 }
	 return schemaExpr;	
    }

    
    /**
     * Child 0 is the searched source and children 1 onward are key expressions, added in order; a
     * call with one child has no keys.
     */
    XQExpr createTextSearch(XQNode node) throws CompileException {
        TextSearchExpr ts = new TextSearchExpr();
        XQExpr keys = null;
        XQExpr srcExpr = m_cb.buildExpression(node.getChild(0), null, false);
        for (int i = 1; i < node.getNumChildren(); i++) {
            keys = m_cb.buildExpression(node.getChild(i), null, false);
            ts.addKeyExpr(keys);
        }    
        ts.setSrcExpr(srcExpr);
        return ts;
    }

    /**
     * The attribute name comes from evaluating the first argument at compile time, just as the
     * file name does in createSchemaValidate; the second argument supplies the attribute's value
     * expression.
     */
    XQExpr createAttribCtor(XQNode node) throws CompileException {
	 StringValue sval = null;
        String attrName = null;
        XAttribCtorExpr att = null;
        XQExpr firstChild = m_cb.buildExpression(node.getChild(0), null, false);
        XQExpr secondChild = m_cb.buildExpression(node.getChild(1), null, false);

	 try {
	    sval = (StringValue) firstChild.getValue(XQExpr.SCP_NEXT_VALUE, XmlBaseType.BT_STRING,
	                           null).getValue(XDMValue.FIRST_VALUE, XmlBaseType.BT_STRING);
        } catch( XDBException e) {
            throw new RuntimeException( e.getMessage());
        }

	 attrName = sval.getData();
	 att = new XAttribCtorExpr(attrName);
	 att.setExpr(secondChild);
	 return att;	
    }

    XQExpr createAggrExpr(
        String funcName,
        XQNode node) throws CompileException {
        AggrExpr aggrExpr = new AggrExpr();
        int type = 0;

        // aggregate type codes: 1 = sum, 3 = avg, 4 = min, 5 = max
        if(funcName.compareToIgnoreCase("sum(") == 0) {
            type = AggrExpr.AGGRTYPE_SUM;
        } else if(funcName.compareToIgnoreCase("avg(") == 0) {
            type = AggrExpr.AGGRTYPE_AVG;
        } else if(funcName.compareToIgnoreCase("min(") == 0) {
            type = AggrExpr.AGGRTYPE_MIN;
        } else if(funcName.compareToIgnoreCase("max(") == 0) {
            type = AggrExpr.AGGRTYPE_MAX;
        }

        XQExpr arg = null;
        // Child 0 must compile to an expression. A non-null result for child 1 means a second
        // argument was written, and that is rejected.
        arg = m_cb.buildExpression(node.getChild(0), null, false);
        if(arg == null) {
            throw new CompileException(
                "Aggregate function requires 1 parameter.");
        }
        aggrExpr.setChildExpr(arg);
        arg = m_cb.buildExpression(node.getChild(1), null, false);
        if(arg != null) {
            throw new CompileException(
                "Aggregate function only takes 1 parameter.");
        }
        // Set only after both argument checks pass; a name matching none of the four leaves type
        // at 0.
        aggrExpr.setAggrType(type);

        return aggrExpr;
    }

    public void setNSR(NameSpaceRegistry nsr) {
        m_nsr = nsr;
    }
}
