/*
 * Turns an XQuery parse tree into a tree of executable expression objects, covering queries,
 * document and node edits, database and root DDL, and permission commands. buildXQEP rewrites the
 * parse tree, builds the root through the recursive dispatcher buildExpression, and hands the
 * result to the XQEP optimizer. buildExpression switches on the node kind and delegates to one
 * builder per construct. Builders call back into it for their operands, passing a source
 * expression and a descendant flag so path steps chain left to right. Variables, namespace
 * declarations and lazily created helpers live in instance fields shared across one compile, and
 * the collection resolver must be set before any build reaches a builder that uses it. DDL, edit
 * and permission builders check access through the resolver at build time and turn its errors into
 * CompileException.
 */
package com.pelrivan.xqsys.codebuilder;

import com.pelrivan.goxmldb.PermissionSetting;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.GlobalTransactionImpl;
import com.pelrivan.goxmldb.serverapi.Permissions;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.goxmldb.serverapi.RootView;
import com.pelrivan.goxmldb.serverapi.ServerAuthInfo;
import com.pelrivan.goxmldb.serverapi.ServerSystemManager;
import com.pelrivan.goxmldb.serverapi.SrvSchemaInfo;
import com.pelrivan.goxmldb.serverapi.SrvSchemaMgrImpl;
import com.pelrivan.goxmldb.serverapi.SrvServerConfigMgrImpl;
import com.pelrivan.goxmldb.serverapi.SrvUserMgrImpl;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.Schema;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.util.QName;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;
import com.pelrivan.xqsys.ddl.DDLExpr;
import com.pelrivan.xqsys.fe.filtereng.LikeState;
import com.pelrivan.xqsys.optimizer.XQEPOptimizer;
import com.pelrivan.xqsys.optimizer.XQParseTreeOptimizer;
import com.pelrivan.xqsys.parser.ParserTreeConstants;
import com.pelrivan.xqsys.parser.ParserUtil;
import com.pelrivan.xqsys.parser.XQNode;
import com.pelrivan.xqsys.pathfinder.PathFinder;
import com.pelrivan.xqsys.xqep.CastExpr;
import com.pelrivan.xqsys.xqep.CommentExpr;
import com.pelrivan.xqsys.xqep.DotExpr;
import com.pelrivan.xqsys.xqep.SchemaValidateExpr;
import com.pelrivan.xqsys.xqep.SortByExpr;
import com.pelrivan.xqsys.xqep.XAndExpr;
import com.pelrivan.xqsys.xqep.XAttribCtorExpr;
import com.pelrivan.xqsys.xqep.XCompareExpr;
import com.pelrivan.xqsys.xqep.XConstantExpr;
import com.pelrivan.xqsys.xqep.XDBRootExpr;
import com.pelrivan.xqsys.xqep.XElemConstructExpr;
import com.pelrivan.xqsys.xqep.XExprListExpr;
import com.pelrivan.xqsys.xqep.XFLWRExpr;
import com.pelrivan.xqsys.xqep.XFilterExpr;
import com.pelrivan.xqsys.xqep.XIfThenExpr;
import com.pelrivan.xqsys.xqep.XOrExpr;
import com.pelrivan.xqsys.xqep.XPathExpr;
import com.pelrivan.xqsys.xqep.XPosExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;
import com.pelrivan.xqsys.xqep.XQVar;
import com.pelrivan.xqsys.xqep.XVarExpr;
import com.pelrivan.xqsys.xqep.dml.DeleteDocExpr;
import com.pelrivan.xqsys.xqep.dml.InsertDocExpr;
import com.pelrivan.xqsys.xqep.dml.InsertExpr;
import com.pelrivan.xqsys.xqep.dml.PermissionExpr;
import com.pelrivan.xqsys.xqep.dml.ReplaceDocExpr;
import com.pelrivan.xqsys.xqep.dml.UpdateExpr;

import java.util.Stack;
import java.util.Vector;

/**
 * The visitor role is used only by buildFilterExpr, which walks a freshly built predicate to
 * anchor the paths in it that have no source.
 */
public class CodeBuilder implements XQExprVisitor {

	/**
	 * Root produced by the last buildDefaultExprs call; getXQEP returns it, and reset leaves it in
	 * place.
	 */
	private XQExpr              m_XQEPRoot;
	/**
	 * Every variable and parameter defined in the current compile, in definition order. It is null
	 * until the first addVar and again after reset, and names in it are unique, compared
	 * case-sensitively.
	 */
	private Vector              m_vecVars;
	/**
	 * Resolver supplied by setCollectionResolver. It is used for permission checks, root lookups
	 * and auth info, and the DDL builders cast it to GlobalTransactionImpl, so it must be set
	 * before such statements are built.
	 */
	private CollectionResolver  m_cr;
	/**
	 * Created on the first function call and reused; its registry and resolver are set again on
	 * every call.
	 */
	private FunctionBuilder     m_fb;
	/**
	 * Created on the first LIKE comparison and reused for later ones.
	 */
	private LikeStateBuilder    m_lsb = null;
	/**
	 * Registry that addNamespace adds declarations to and that prefix lookups resolve ids against.
	 */
	private NameSpaceRegistry   m_nsr;
	/**
	 * Filled by NAMESPACE clauses and checked for duplicate names; getNSRID throws while it is
	 * still null.
	 */
	private Vector              m_vecNamespaces = null; // vector of NS objects
	/**
	 * Server config manager fetched once by initSCM and then cached.
	 */
	private SrvServerConfigMgrImpl m_scm;

	/**
	 * Only the registry is set here; the resolver comes later through setCollectionResolver.
	 */
	public CodeBuilder(NameSpaceRegistry nsr) {
		m_nsr = nsr;

	}

	/**
	 * Only the variable list is cleared; the last root, the declared namespaces and the helper
	 * builders are kept.
	 */
	public void reset() {
		clearVars();
	}

	public XQExpr getXQEP() {
		return m_XQEPRoot;
	}

	/**
	 * The parse tree is rewritten in place first, so the build sees the optimized shape. The XQEP
	 * optimizer is created from m_cr as it is at this moment and receives the built root last, and
	 * its result is what the caller gets.
	 */
	public XQExpr buildXQEP(XQNode parseRoot) throws CompileException {

		// do tree patterns on parse tree
		XQParseTreeOptimizer xqpparseopt = new XQParseTreeOptimizer();
		XQEPOptimizer xqepopt = new XQEPOptimizer(m_cr);

		xqpparseopt.optimize(parseRoot);
		buildDefaultExprs(parseRoot);
		fixupFilterExistsXPExprs();

		// now get the consolidated XQEP tree and process it
		return (xqepopt.optimize(getXQEP()));
	}

	/**
	 * Builds from the root with no source and the child axis, and stores the result for getXQEP.
	 */
	private void buildDefaultExprs(XQNode pnode) throws CompileException {
		// create the default expression list and vars using the parse tree
		m_XQEPRoot = buildExpression(pnode,null, false);

	}

	/**
	 * Central dispatcher that each construct's builder calls back into for its operands. srcexpr
	 * is the expression the current step reads from, and desc tells whether the step was reached
	 * through '//'. Both matter only for path steps and flow unchanged through pass-through nodes.
	 * A null node yields null.
	 */
	public XQExpr buildExpression(XQNode pnode, XQExpr srcexpr, boolean desc) throws CompileException {

		XQExpr expr = null;
		if (pnode == null) {
			return (null);
		}
		int kids = pnode.jjtGetNumChildren();

		switch (pnode.getID()) {
			case ParserTreeConstants.JJTOREXPR:
				return(buildOrExpr(pnode, srcexpr));

			case ParserTreeConstants.JJTANDEXPR:
				return(buildAndExpr(pnode, srcexpr));

			case ParserTreeConstants.JJTEQUALITYEXPR:
			case ParserTreeConstants.JJTRELATIONALEXPR:
				return (buildCompareExpr(pnode));

			case ParserTreeConstants.JJTNAMETEST:
				return(buildSimplePathExpr(pnode, srcexpr, desc));

			case ParserTreeConstants.JJTAXISSTEPEXPR:
				return(buildAxisStepExpr(pnode, desc, srcexpr));

			case ParserTreeConstants.JJTSTEPOPERATOR:
				return(buildStepOpExpr(pnode, desc, srcexpr));

			case ParserTreeConstants.JJTDOT:
				return(buildDotExpr(pnode, desc, srcexpr));

            // A step with a predicate list is built first and then wrapped by each predicate in
            // turn. Without predicates the node falls through to the child loop below.
            case ParserTreeConstants.JJTOTHERSTEPEXPR:
				XQNode predList = pnode.getChild(1);
				if (predList != null) {
					// we have a possible path expr with predicate list
					expr = buildExpression(pnode.getChild(0), srcexpr, desc);
					expr = buildStepQualifiers(predList, expr);

					return(expr);
				}
				break;

			// The function builder gets the current registry and resolver each time, because
			// either may have changed since it was created.
			case ParserTreeConstants.JJTFUNCTIONCALL:
				if (m_fb == null) {
					m_fb = new FunctionBuilder(this);
				}
				// namespace specifications need to be passed on to the Function Builder
				m_fb.setNSR(m_nsr);
				m_fb.setCR(m_cr);
				return(m_fb.buildFunctionExpr(pnode));

			// A relative path with a second child is a multi-step path. A single-child path is a
			// pass-through handled by the loop below.
			case ParserTreeConstants.JJTRELATIVEPATHEXPR:
				XQNode child = pnode.getChild(1);
				if (child != null) {
					return(buildRelativePathExprs(pnode));
				}
				break;

			case ParserTreeConstants.JJTVARIABLE:
				return(buildVarExpr(pnode));

			case ParserTreeConstants.JJTPARAM:
				return(buildParamVarExpr(pnode));

			case ParserTreeConstants.JJTFLWREXPR:
				return (buildFLWRExpr(pnode));

			case ParserTreeConstants.JJTIFEXPR:
				return (buildIfThenExpr(pnode, srcexpr));

			case ParserTreeConstants.JJTSORTEXPR:
				return (buildSortByExpr(pnode, srcexpr));

			case ParserTreeConstants.JJTLITERAL:
				return (buildConstantExpr(pnode));

			case ParserTreeConstants.JJTCASTEXPR:
				return (buildCastExpr(pnode, srcexpr));


			// NAMESPACE clauses
			case ParserTreeConstants.JJTNAMESPACE:
				// The declaration produces no expression; after it is registered, control falls
				// through to the child loop.
				addNamespace(pnode);    // store it in NS vector
				break;

			case ParserTreeConstants.JJTDEFAULTNS:
				throw new RuntimeException("Default Namespace not supported !");

			// Text content without children becomes a constant, while content with children is
			// built through the child loop.
			case ParserTreeConstants.JJTSTRINGCONTENT:
				if (pnode.getChild(0)==null) {
					return (buildElementContentExpr(pnode));
				} else {
					// ignore
				}
				break;

			case ParserTreeConstants.JJTELEMENTCONSTRUCTOR:
				return (buildElemConstruct(pnode));

			// Two or more items make an explicit list; a single item passes through.
			case ParserTreeConstants.JJTEXPRSEQUENCE:
				if(pnode.getChild(1)!=null) {
					return(buildExprList(pnode)); // when more than 1 sequence of expr
				} else {
					// it's a passthrough node
				}

				break;

			case ParserTreeConstants.JJTCREATEDB:
				// return the expression right away
				return buildCreateDBExpr(pnode);

			case ParserTreeConstants.JJTDROPDB:
				// return the expression right away
				return buildDropDBExpr(pnode);

			case ParserTreeConstants.JJTCREATEROOT:
					// return the expression right away
				return buildCreateRootExpr(pnode);


			case ParserTreeConstants.JJTDROPROOT:
				// return the expression right away
				return buildDropRootExpr(pnode);

			case ParserTreeConstants.JJTALTERROOT:
				// return the expression right away
				return buildAlterRootExpr(pnode);

			case ParserTreeConstants.JJTCREATEINDEX:
				// return the expression right away
				return buildCreateIndexExpr(pnode);


			case ParserTreeConstants.JJTDROPINDEX:
				// return the expression right away
				return buildDropIndexExpr(pnode);

			case ParserTreeConstants.JJTINSERTDOCEXPR:
				// return the expression right away
				return buildInsertDocExpr(pnode, srcexpr);

			case ParserTreeConstants.JJTDELETEDOCEXPR:
				// return the expression right away
				return buildDeleteDocExpr(pnode, srcexpr);

			case ParserTreeConstants.JJTREPLACEDOCEXPR:
				// return the expression right away
				return buildReplaceDocExpr(pnode, srcexpr);

			case ParserTreeConstants.JJTINSERTEXPR:
				// return the expression right away
				return buildInsertEditExpr(pnode);

			case ParserTreeConstants.JJTDELETEEXPR:
				// return the expression right away
				return buildDeleteEditExpr(pnode);

			case ParserTreeConstants.JJTREPLACEEXPR:
				// return the expression right away
				return buildReplaceEditExpr(pnode);

			case ParserTreeConstants.JJTSETPERMISSIONS:
				//return the expression right away
				return buildSetPermissions(pnode);

			case ParserTreeConstants.JJTCLEARPERMISSIONS:
				//return the expression right away
				return buildClearPermissions(pnode);


			case 1001:
				// the node already carries a built expression
				return (XQExpr) pnode.getData();

			default:
				break;

		}

		// This is the default and pass-through path. Every child is built in order with the same
		// source and flag, but only the last child's expression is returned and earlier results
		// are dropped, so a wrapper with one child yields that child's expression.
		XQExpr lastChildExpr = null;   // default case

		for (int i = 0; i < kids; i++) {
			XQNode child        = (XQNode) pnode.jjtGetChild(i);
			lastChildExpr            = buildExpression(child,srcexpr, desc);
		}
		// the result of the last child is returned
		return(lastChildExpr);
	}


	/**
	 * Maps the operator text to a compare code; 'like' matches in any case, the other operators
	 * only exactly, and an operator not in the list leaves the code at -1. For LIKE the right side
	 * becomes a pattern state tree and the right expression stays null. Both sides are built with
	 * no source, so any path in them starts a chain of its own.
	 */
	private XQExpr buildCompareExpr(XQNode pnode) throws CompileException {

		int         cmpOp       = -1;
		// pull down 3 children [0] = lhs [1]=op [2] = rhs
		if (pnode.jjtGetNumChildren() != 3 ) {
			FailUtil.assertFailure();
		}

		XQNode lptnode   = (XQNode) pnode.jjtGetChild(0);
		String opstr     = ((XQNode) pnode.jjtGetChild(1)).getValue();
		XQNode rptnode   = (XQNode) pnode.jjtGetChild(2);

		// convert the op string to the compare op code
		if (opstr.compareToIgnoreCase("like")==0) {
			cmpOp = XCompareExpr.CT_LIKE;
		}
		else if (opstr.equals("=") ) {
			cmpOp = XCompareExpr.CT_EQ;
		}
		else if (opstr.equals(">")) {
			cmpOp = XCompareExpr.CT_GT;
		}
		else if (opstr.equals(">=")) {
			cmpOp = XCompareExpr.CT_GE;
		}
		else if (opstr.equals("<")) {
			cmpOp = XCompareExpr.CT_LT;
		}
		else if (opstr.equals("<=")) {
			cmpOp = XCompareExpr.CT_LE;
		}
		else if (opstr.equals("!=")) {
			cmpOp = XCompareExpr.CT_NE;
		}

		XCompareExpr xcexpr       = new XCompareExpr(cmpOp);
		XQExpr       lxqexpr      = buildExpression(lptnode, null, false);
		XQExpr       rxqexpr      = null;

		if (cmpOp == XCompareExpr.CT_LIKE) {
			xcexpr.setLikeState(buildLikeStateTree(rptnode, null, false));
		}
		else {
			rxqexpr = buildExpression(rptnode, null, false);
		}

		xcexpr.setLeftExpr(lxqexpr);
		xcexpr.setRightExpr(rxqexpr);

		return(xcexpr);
	}

	/**
	 * Clauses are processed in child order, and for and let clauses register their variables as
	 * they go. A where or return clause can therefore reference them, while a reference placed
	 * before its defining clause fails with 'Variable not found'. The where node itself is built,
	 * but the return clause is built from its first child.
	 */
	private XQExpr buildFLWRExpr(XQNode pnode) throws CompileException {
		XFLWRExpr           flwr        = new XFLWRExpr();
		XQNode              child;

		if (pnode==null) {
			return(null);
		}
		int kids = pnode.jjtGetNumChildren();

		// initialize the children
		for (int i = 0; i < kids; i++) {
			child = (XQNode) pnode.jjtGetChild(i);
			if (child.getID() == ParserTreeConstants.JJTFORCLAUSE) {
				buildForClause(flwr, child);
			}
			else if (child.getID() == ParserTreeConstants.JJTLETCLAUSE) {
				buildLetClause(flwr, child);
			}
			else if (child.getID() == ParserTreeConstants.JJTWHERECLAUSE) {
				flwr.setWhereExpr(buildExpression(child,null,false));
			}
			else if (child.getID() == ParserTreeConstants.JJTRETURNCLAUSE) {
				flwr.setReturnExpr(buildExpression(child.getChild(0),null,false));
			}
		}
		return(flwr);
	}


	/**
	 * Each child is one binding of the for clause and goes through buildInClause.
	 */
	private void buildForClause(XFLWRExpr flwr, XQNode pnode) throws CompileException {

		XQNode          child;

		int kids = pnode.jjtGetNumChildren();
		for (int i = 0; i < kids; i++) {
			child = (XQNode)pnode.jjtGetChild(i);
			buildInClause(flwr,child);
		}
	}


	private XQExpr buildOptXPathExpr(XQNode pnode) throws CompileException {
		XQExpr newexpr = null;
		newexpr = buildExpression((XQNode) pnode.jjtGetChild(0),null,false);
		XPathExpr xpExpr = (XPathExpr) ParserUtil.getNodeOfType(pnode,1001).getData();
		if (xpExpr == null) {    // this can't happen - something is messed up !
			FailUtil.assertFailure();
		}
		xpExpr.setSrcExpr(newexpr);
		return(xpExpr);
	}


	/**
	 * Every item must build to a non-null expression; a null fails an assertion.
	 */
	private XQExpr buildExprList(XQNode pnode) throws CompileException {
		XQExpr      xqexpr;
		XExprListExpr explist = new XExprListExpr();

		int numkids = pnode.jjtGetNumChildren();
		for (int i=0; i<numkids; i++) {
			xqexpr = buildExpression((XQNode)pnode.jjtGetChild(i),null,false);
			if (xqexpr==null) {
				FailUtil.assertFailure();
			}
			explist.addExpr(xqexpr);
		}
		return(explist);
	}


	/**
	 * A string literal is preferred, then a numeric literal, and either way the value is kept as
	 * text, so the literal 42 becomes the constant "42".
	 */
	private XQExpr buildConstantExpr(XQNode pnode) throws CompileException {
		String  value   = null;
		XQNode  ptnode  = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTSTRINGLITERAL);
		if (ptnode==null) {
			ptnode = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTNUMERICLITERAL);
		}
		value               = ptnode.getValue();

		return(new XConstantExpr(value));
	}


	/**
	 * Resolves the name among variables already defined; an unknown name throws CompileException.
	 */
	private XQExpr buildVarExpr(XQNode pnode) throws CompileException {
		XQVar               targetvar   = null;

		targetvar = getVar(pnode.getValue());
		return(new XVarExpr(targetvar));
	}



	private XQExpr buildElementContentExpr(XQNode pnode) throws CompileException {
		String value                = null;
		value               = pnode.getValue();
		return(new XConstantExpr(value));

	}


	/**
	 * The document source is built first. The target 'dbname:rootname' string is then required and
	 * checked for document update permission before the resolver and name are stored. When the
	 * target root has a schema, the source is replaced by a validating wrapper around it, so the
	 * insert reads validated output.
	 */
	private XQExpr buildInsertDocExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {

		InsertDocExpr idExpr = new InsertDocExpr();

		// standard - descend recursively
		XQExpr newexpr = null;
		newexpr = buildExpression(pnode.getChild(0), srcexpr, false);
		idExpr.setSrcExpr(newexpr);

		String rootName = null;
		rootName = pnode.getChild(1). getValue();
		if (rootName==null || rootName.length() == 0)
		  throw new RuntimeException("CodeBuilder Error:  Insert Document " +
									 "requires a RootName string:  'dbname:rootname'."
									 );

		this.requestRootPermission(Permissions.UPDATE, Permissions.DOCUMENT, rootName);

		idExpr.setCR(m_cr);
		idExpr.setRootName(rootName);

        SchemaValidateExpr sveexpr = getSchemaValidateExpr(rootName, newexpr);
		if (sveexpr != null) {
		  idExpr.setSrcExpr( sveexpr);
		}
		return(idExpr);
	}

	/**
	 * The node under the docID argument must build to a variable reference; anything else throws
	 * RuntimeException.
	 */
	private XQExpr buildDeleteDocExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {
		DeleteDocExpr  idExpr = new DeleteDocExpr();
		XQExpr varexpr = null;
		varexpr  = buildExpression(pnode.getChild(0).getChild(0), srcexpr, false);
        if (! (varexpr instanceof XVarExpr))
		  throw new RuntimeException("CodeBuilder Error: docID function requires "+
									 "Variable Expr as Argument");

		idExpr.setVarExpr( (XVarExpr) varexpr);
		idExpr.setCR(m_cr);
		return(idExpr);
	}

	/**
	 * As in the delete builder, the docID argument must be a variable. The second child gives the
	 * replacement content, built with the same source, and the builder itself is handed to the
	 * expression.
	 */
	private XQExpr buildReplaceDocExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {
		ReplaceDocExpr  idExpr = new ReplaceDocExpr();
		idExpr.setCB(this);
		XQExpr varexpr = null;
		// standard - descend recursively
		varexpr  = buildExpression(pnode.getChild(0).getChild(0), srcexpr, false);
        if (! (varexpr instanceof XVarExpr))
		  throw new RuntimeException("CodeBuilder Error: docID function requires "+
									 "Variable Expr as Argument");

		idExpr.setVarExpr( (XVarExpr) varexpr);
		idExpr.setCR(m_cr);


		XQExpr newexpr = null;

		newexpr = buildExpression(pnode.getChild(1), srcexpr, false);
		idExpr.setSrcExpr(newexpr);

		return(idExpr);
	}



	/**
	 * A tag name with more than one child carries a prefix, which must be declared in a NAMESPACE
	 * clause, and the name is then read from the second child. Attribute constructors are added in
	 * document order, then each element-content child becomes a content expression. A content
	 * child that builds to null fails an assertion.
	 */
	private XQExpr buildElemConstruct(XQNode pnode) throws CompileException {

		XQNode                  cEQNode = null;
		XAttribCtorExpr         attrCtor;
		XElemConstructExpr      elemConstruct   = null;
		String                  elementName     = null;
		String                  prefix          = null;
		int                     offset          = 0;
		int                     uriNamespaceID  = 0;
		XQNode                  ptnode          = null;

		ptnode              = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTTAGNAME);

		// check for prefix
		if (ptnode.getNumChildren()>1) {
			prefix = ptnode.getChild(0).getValue();
			uriNamespaceID = NameSpaceInfo.createNSInfo(getNSRID(prefix),1);
			offset         = 1;
		}

		elementName = ptnode.getChild(offset).getValue();
		elemConstruct = new XElemConstructExpr(uriNamespaceID, elementName);

		// getNextChildOfType resumes after the previous match, so the loop visits each attribute
		// once and stops when it returns null.
		while ( (cEQNode = ParserUtil.getNextChildOfType(pnode,ParserTreeConstants.JJTATTRIBUTE,cEQNode)) != null) {
			XQExpr      xqexpr = null;
			String      localname = ParserUtil.getNodeOfType(cEQNode, ParserTreeConstants.JJTNAMESPEC).getValue();
			xqexpr = buildExpression(cEQNode,null, false);
			attrCtor = new XAttribCtorExpr(localname);
			attrCtor.setExpr(xqexpr);
			elemConstruct.addAttributeCtor(attrCtor);
		}

		ptnode = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTTAGNAME);

		for (int i=0; i<pnode.jjtGetNumChildren(); i++) {
			XQNode      childnode    = (XQNode) pnode.jjtGetChild(i);
			if (childnode.getID() == ParserTreeConstants.JJTELEMENTCONTENT) {
				XQExpr xqexpr = null;
				xqexpr = buildExpression(childnode,null, false);
				if (xqexpr==null) {
					FailUtil.assertFailure();
				}
				elemConstruct.addContentExpr(xqexpr);
			}
		}
		return(elemConstruct);
	}

	/**
	 * Only IN clause nodes are accepted. The binding expression is built before the variable is
	 * registered, so a reference inside it to the variable being bound fails in getVar.
	 */
	private void buildInClause(XFLWRExpr flwr, XQNode pnode) throws CompileException {
		XQVar                       var         = null;
		XQExpr                      pexpr       = null;

		if (pnode.getID() != ParserTreeConstants.JJTINCLAUSE) {
		  FailUtil.assertFailure();
		}

		pexpr = buildExpression(ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTEXPR),null,false);
		var   = buildVar(pnode);
		// set the expr stack for the variable


		if (pexpr instanceof XPathExpr) {
			Stack es = new Stack();
			( (XPathExpr) pexpr).getExprStack(es);
			var.setExprStack(es);
		}
		else if (pexpr instanceof XDBRootExpr) {
			Stack es = new Stack();
			es.push( (XDBRootExpr) pexpr);
			var.setExprStack(es);
		}

		flwr.addInClause(pexpr, var);

	}

	/**
	 * Each assignment is handled like an IN binding: the expression first, then its variable, then
	 * the same expression-stack rule.
	 */
	private void buildLetClause(XFLWRExpr flwr, XQNode pnode) throws CompileException {

		XQExpr                      pexpr       = null;
		XQNode                      child       = null;
		XQVar                       var         = null;

		while ( (child = ParserUtil.getNextChildOfType(pnode, ParserTreeConstants.JJTASSIGNMENTCLAUSE, child)) != null) {
			pexpr = buildExpression(ParserUtil.getNodeOfType(child,ParserTreeConstants.JJTEXPR),null,false);
			var   = buildVar(child);
			// set the expr stack for the variable


			if (pexpr instanceof XPathExpr) {
				Stack es = new Stack();
				( (XPathExpr) pexpr).getExprStack(es);
				var.setExprStack(es);
			}
			else if (pexpr instanceof XDBRootExpr) {
				Stack es = new Stack();
				es.push( (XDBRootExpr) pexpr);
				var.setExprStack(es);
			}

			flwr.addLetClause(pexpr, var);
		}


	}

	/**
	 * Takes the name from the first variable node under pnode and registers it; a name already
	 * used anywhere in this compile throws CompileException.
	 */
	public XQVar buildVar(XQNode pnode) throws CompileException {
		XQVar       var = null;
		XQNode      ptnode = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTVARIABLE);
		var = new XQVar(ptnode.getValue());
		addVar(var);
		return(var);
	}

	public void setCollectionResolver(CollectionResolver cr) {
		m_cr = cr;
	}

	/**
	 * Parameters share the variable list, so a parameter and a variable cannot have the same name.
	 */
	public void addParamVar(String param) throws CompileException {
		XQVar var;
		var = new XQVar(param);
		var.setParam();
		addVar(var);
	}

	/**
	 * A duplicate name throws before anything is added, so the list never holds two entries with
	 * one name.
	 */
	public void addVar(XQVar var) throws CompileException {

		if (m_vecVars != null) {
			for (int i = 0; i < m_vecVars.size(); i++) {
				XQVar tmp = (XQVar) m_vecVars.elementAt(i);
				if (tmp.getName().equals(var.getName())==true) {
					throw(new CompileException("Error: Duplicate Variable Definition."));
				}
			}
		}
		else {
			m_vecVars = new Vector();
		}
		m_vecVars.addElement(var);
	}

	/**
	 * Linear search by exact name that returns the first match.
	 */
	private XQVar getVar(String name) throws CompileException {

		XQVar tmp = null;

		if (m_vecVars != null) {
			for (int i = 0; i < m_vecVars.size(); i++) {
				tmp = (XQVar) m_vecVars.elementAt(i);
				if (tmp.getName().equals(name)==true) {
					return(tmp);
				}
			}
		}
		throw new CompileException("Error: Variable not found: " + name);
	}

	private void clearVars() {
		if (m_vecVars != null) {
			m_vecVars = null;
		}
	}


	/**
	 * Chains steps left to right: each step is built with the previous step's expression as its
	 * source and with the flag set by the delimiter before it. For a/b//c, a gets no source, b
	 * reads a with desc false, and c reads b with desc true. The last step built is returned.
	 */
	private XQExpr buildRelativePathExprs(XQNode pnode) throws CompileException {

		XQExpr              retexpr     = null;
		XQExpr              source      = null;
		XQNode              child       = null;
		String              opstr       = "/";
		boolean             desc        = false;

		if (pnode==null) {
			return(null);
		}
		int kids = pnode.jjtGetNumChildren();
		for (int i = 0; i < kids; i++) {
			child = (XQNode) pnode.jjtGetChild(i);
			switch (child.getID()) {
			  
				case ParserTreeConstants.JJTSTEPEXPR:
                    XQExpr stepexpr = buildExpression(child.getChild(0), source, desc);
					// A step that builds nothing is reported and skipped, so the next step reads
					// from the last step that did build.
					if (stepexpr == null) {
						// something is messed up
						System.out.println("CodeBuilder.buildRelativePathExprs() returned null for StepExpr !");
						continue;
					}
					source = stepexpr;
					retexpr = source;
					break;

				case ParserTreeConstants.JJTSTEPDELIMITER:
					opstr = child.getValue();
					if (opstr.equals("//")) {
						desc = true;
					}
					else {
						desc = false;
					}
					break;

				default:
					break;
			}
		}

		return(retexpr);
	}


    /**
     * A '*' value gives a wildcard name with no prefix; otherwise the local part and the optional
     * prefix come from child nodes. A prefix must be declared in a NAMESPACE clause or getNSRID
     * throws, and a step without a prefix uses id 0.
     */
    private XQExpr buildSimplePathExpr(XQNode pnode, XQExpr srcexpr, boolean desc) {
		// Strip off the NCNAME storing in QNAME
		String      prefix  = null;
		String      QName   = null;
		String      tmpstr  = null;
	
		tmpstr  = pnode.getValue();
		// If * then QName = *
		if (tmpstr != null && tmpstr.equals("*")) {
			QName = "*";
		}
		else {
			QName   = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTLOCALPART).getValue();
			XQNode ptnode = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTPREFIX);
			if (ptnode != null) {
				prefix  = ptnode.getValue();
			}
		}

		int     nsridlocal  = 0;
		if (prefix != null) {
			nsridlocal = getNSRID(prefix);
		}
		XPathExpr xpath  = new XPathExpr(prefix, QName, nsridlocal);

		xpath.setSrcExpr(srcexpr);
		// desc selects descendant matching and is set when the step followed '//'.
		if (desc == true) {
			xpath.buildSimpleDesc();
		}
		else {
			xpath.buildSimpleChild();
		}

		xpath.getStepFilterState(); // optimizer helper

		return(xpath);
	}

	private XQExpr buildCommentExpr(XQNode pnode,XQExpr srcexpr, boolean desc) {

		CommentExpr         comExpr     = new CommentExpr();

		comExpr.setDesc(desc);
		comExpr.setSrcExpr(srcexpr);

		return(comExpr);
	}



	/**
	 * The predicate is built with no source, and this visitor then walks it to anchor its paths
	 * that have no source to the filtered item. When the source is a path, its expression stack
	 * plus the new filter become the filter's variable expressions; a database root gives a stack
	 * holding just the root. accept runs last, after the source, the variable expressions and the
	 * predicate are all set.
	 */
	private XQExpr buildFilterExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {
		// hook this node to both the filter var and the src expr
		XFilterExpr xfe = new XFilterExpr();


		XQExpr filterexpr = buildExpression(pnode, null, false);


		xfe.setSrcExpr(srcexpr);

		if (srcexpr instanceof XPathExpr) {
			Stack es = new Stack();
			( (XPathExpr) srcexpr).getExprStack(es);
			es.push(xfe);
			xfe.setVarExprs(es);
		}
		else if (srcexpr instanceof XDBRootExpr) {
			Stack es = new Stack();
			es.push( (XDBRootExpr) srcexpr);
			xfe.setVarExprs(es);
		}

		xfe.setFilterExpr(filterexpr);

		xfe.accept(this, null, xfe);

		return(xfe);
	}

	/**
	 * Called for each node of a filter during accept. A path step or '.' with no source is pointed
	 * at the filter's variable expression, so in a[b = 1] the b is read under each a. Returns
	 * false in every case.
	 */
	public boolean visitExpr(XQExpr expr, Stack ntsstack,
							 Object  caller_data) {
		if (expr instanceof XPathExpr) {
			XPathExpr xp = (XPathExpr) expr;
			if (xp.getSrcExpr() == null) {
				xp.setSrcExpr( ( (XFilterExpr) caller_data).getFilterVarExpr());
				return (false);
			}
		}
		else if (expr instanceof DotExpr) {
			DotExpr dot = (DotExpr) expr;
			if (dot.getSrcExpr() == null) {
				dot.setSrcExpr( ( (XFilterExpr) caller_data).getFilterVarExpr());
				return (false);
			}
		}
		return(false);
	}

	// a predicate is positional only when it and all its descendants
	// are of the node kinds listed below
	private boolean fIsPosExpr(XQNode pnode) {
		// A single node outside the set anywhere below makes the whole predicate a filter; a
		// string literal, for example, is outside the set.
		boolean         fIsPosicitionalExpr = true;

		if ( (pnode.getID() != ParserTreeConstants.JJTSTEPQUALIFIERS) &&
			 (pnode.getID() != ParserTreeConstants.JJTEXPR) &&
			 (pnode.getID() != ParserTreeConstants.JJTPATHEXPR) &&
			 (pnode.getID() != ParserTreeConstants.JJTRELATIVEPATHEXPR) &&
			 (pnode.getID() != ParserTreeConstants.JJTSTEPEXPR) &&
			 (pnode.getID() != ParserTreeConstants.JJTOTHERSTEPEXPR) &&
			 (pnode.getID() != ParserTreeConstants.JJTPRIMARYEXPR) &&
			 (pnode.getID() != ParserTreeConstants.JJTLITERAL) &&
			 (pnode.getID() != ParserTreeConstants.JJTNUMERICLITERAL)) {
			fIsPosicitionalExpr = false;
		}
		else {
			// only go past here if the node is in positional set
			int kids = pnode.jjtGetNumChildren();
			for (int i = 0; i < kids; i++) {
				XQNode cnode = (XQNode) pnode.jjtGetChild(i);
				fIsPosicitionalExpr = fIsPosExpr(cnode);
				if (fIsPosicitionalExpr == false) {
					return(fIsPosicitionalExpr);
				}
			}
		}
		return(fIsPosicitionalExpr);
	}


	// convert the predicate list into a chain of filter / position exprs
	private XQExpr buildStepQualifiers(XQNode pnode, XQExpr srcexpr) throws CompileException {

		XQNode          cchild  = null;
		XQExpr          retexpr = null;
		XQExpr          predexpr = srcexpr;

		int kids = pnode.jjtGetNumChildren();
		for (int i = 0; i < kids; i++) {
			cchild = (XQNode) pnode.jjtGetChild(i);

			if (fIsPosExpr(cchild)==false) {
				retexpr = buildFilterExpr(cchild, predexpr);
			}
			else {
				retexpr = buildPosExpression(cchild,predexpr);
			}
			predexpr = retexpr;
		}

		return(retexpr);
	}

	/**
	 * Takes the first numeric literal below and parses it as an int, so [2] keeps position 2,
	 * while a literal such as 2.5 throws NumberFormatException.
	 */
	private XQExpr buildPosExpression(XQNode pnode,XQExpr src) throws CompileException {
		XPosExpr        posexpr     = new XPosExpr();
		String          strpos      = null;
		XQNode          ptnode      = ParserUtil.getNodeOfType(pnode, ParserTreeConstants.JJTNUMERICLITERAL);

		posexpr.setSrcExpr(src);

		strpos = ptnode.getValue();
		posexpr.addPosition(new Integer(strpos));
		return(posexpr);
	}


	/**
	 * text(), string() and data() become path steps named after the test, each with a matching
	 * property type, and comment() becomes a CommentExpr. The source is attached only when one is
	 * present.
	 */
	private XQExpr buildStepOpExpr(XQNode stepop, boolean desc, XQExpr srcexpr) {

		XPathExpr   retexpr     = null;
		String      opName      = null;
		int         opType;
		XQNode      op          = stepop.getChild(0);


		switch (op.getID()) {

			case ParserTreeConstants.JJTTEXTTEST:
				opName = "Text()";
				opType = XPathExpr.PROPTYPE_TEXT;
				break;

			case ParserTreeConstants.JJTSTRINGTEST:
				opName = "String()";
				opType = XPathExpr.PROPTYPE_STRING;
				break;

			case ParserTreeConstants.JJTCOMMENTTEST:
				return(buildCommentExpr(stepop,srcexpr,desc));


			case ParserTreeConstants.JJTDATATEST:
				opName = "Data()";
				opType = XPathExpr.PROPTYPE_DATA;
				break;

			default:
				// should never get here
				FailUtil.assertFailure();
				return(null);
		}
		retexpr = new XPathExpr(null, opName, 0);
		retexpr.buildStepOpChild(desc, opType);  // '//' means descendants multiple levels down

		if (srcexpr!=null) {
			retexpr.setSrcExpr(srcexpr);
		}
		return(retexpr);
	}


	/**
	 * Only the '@' axis is supported; any other axis throws CompileException. Wildcard and name
	 * handling follow buildSimplePathExpr, but here the prefix is resolved directly in the
	 * registry rather than through the NAMESPACE clause list.
	 */
	private XQExpr buildAxisStepExpr(XQNode stepNode, boolean desc, XQExpr srcexpr) throws CompileException {

		String      axis    = "@";
		XPathExpr   retexpr = null;
		XQNode      axisNode   = stepNode.getChild(0);
		if (axisNode.getValue().equals(axis)) {   // @ means attribs only for now
			XQNode          nameTestNode = stepNode.getChild(1);
			XQNode          cchild = nameTestNode.getChild(0);


			String prefix = null;
			String QName  = null;
			String tmpstr = null;

			tmpstr  = cchild.getValue();
			// If * then QName = *
			if (tmpstr != null && tmpstr.equals("*")) {
				QName = "*";
			}
			else {
				QName   = ParserUtil.getNodeOfType(stepNode,ParserTreeConstants.JJTLOCALPART).getValue();
				XQNode ptnode = ParserUtil.getNodeOfType(stepNode,ParserTreeConstants.JJTPREFIX);
				if (ptnode != null) {
					prefix  = ptnode.getValue();
				}
			}

			int      nsridlocal  = 0;
			if (prefix != null) {
				nsridlocal = m_nsr.getIDFromPrefix(prefix);
			}
			retexpr = new XPathExpr(prefix, QName, nsridlocal);

			retexpr.buildAttribChild(desc, prefix, nsridlocal,QName); // '//' means descendants multiple levels down

			if (srcexpr!=null) {
				retexpr.setSrcExpr(srcexpr);
			}
			return(retexpr);
		}
		else {
			throw new CompileException("Unsupported Axis specifier");
		}

	}



	/**
	 * Both operands are built with no source, so any path inside either starts its own chain.
	 */
	private XQExpr buildAndExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {
		XAndExpr andexpr = new XAndExpr();
		XQNode   lhsnode = (XQNode) pnode.jjtGetChild(0);
		XQNode   rhsnode = (XQNode) pnode.jjtGetChild(1);

		XQExpr lhs = buildExpression(lhsnode, null, false);
		XQExpr rhs = buildExpression(rhsnode, null, false);
		andexpr.setLeftExpr(lhs);
		andexpr.setRightExpr(rhs);
		return(andexpr);
	}

	/**
	 * Same shape as the AND builder: left and right operands, each built on its own.
	 */
	private XQExpr buildOrExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {
		XOrExpr orexpr = new XOrExpr();
		XQNode  lhsnode = (XQNode)pnode.jjtGetChild(0);
		XQNode  rhsnode = (XQNode)pnode.jjtGetChild(1);

		XQExpr lhs = buildExpression(lhsnode, null, false);
		XQExpr rhs = buildExpression(rhsnode, null, false);
		orexpr.setLeftExpr(lhs);
		orexpr.setRightExpr(rhs);
		return(orexpr);
	}


	/**
	 * The else branch is built only when the third child is non-null; otherwise no else expression
	 * is set.
	 */
	private XQExpr buildIfThenExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {

		XIfThenExpr ifthenexpr = new XIfThenExpr();
		XQNode   ifnode = (XQNode) pnode.jjtGetChild(0);
		XQNode   thennode = (XQNode) pnode.jjtGetChild(1);
		XQNode   elsenode = (XQNode) pnode.jjtGetChild(2);

		XQExpr ifexpr = buildExpression(ifnode, null, false);
		XQExpr thenexpr = buildExpression(thennode, null, false);
		ifthenexpr.setIfExpr(ifexpr);
		ifthenexpr.setThenExpr(thenexpr);
		if (elsenode!=null) {
			XQExpr elseexpr = buildExpression(elsenode,null,false);
			ifthenexpr.setElseExpr(elseexpr);
		}
		return(ifthenexpr);
	}

	/**
	 * The source comes from the first child and the sort keys from the spec list in the second.
	 */
	private XQExpr buildSortByExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {

		SortByExpr sortexpr = new SortByExpr();
		XQNode   srcNode = (XQNode) pnode.jjtGetChild(0);
		XQNode   sortSpecNode = (XQNode) pnode.jjtGetChild(1);
		XQExpr xqexpr   = buildExpression(srcNode, null, false);
		buildSortSpecList(sortexpr, sortSpecNode);
		sortexpr.setSrcExpr(xqexpr);
		return(sortexpr);
	}

	/**
	 * Each level contributes one key: its expression and its direction, which is ascending unless
	 * the operator reads exactly 'descending'. A nested spec list is handled after this level's
	 * key is added, so with two levels the outer key comes first, and the nested call starts again
	 * from ascending.
	 */
	private void buildSortSpecList(SortByExpr sortexpr, XQNode pnode) throws CompileException {

		XQExpr xqexpr = null;
		boolean                   fIsAsc = true;
		XQNode ptnode = null;

		int kids = pnode.jjtGetNumChildren();
		for (int i = 0; i < kids; i++) {
			XQNode child = (XQNode) pnode.jjtGetChild(i);
			if (child.getID() == ParserTreeConstants.JJTSORTSPECLIST) {
				ptnode = child;
			}
			else if (child.getID() == ParserTreeConstants.JJTSORTOPERATOR) {
				if (child.getValue().equals("descending")) {
					fIsAsc = false;
				}
			}
			else if (child.getID() == ParserTreeConstants.JJTEXPR) {
				xqexpr = buildExpression(child, null, false);
			}
		}
		sortexpr.addSortKeyExpr(xqexpr, fIsAsc);

		if (ptnode != null) {
			buildSortSpecList(sortexpr, ptnode);
		}

	}


	private void fixupFilterExistsXPExprs() throws CompileException {
	}

	/**
	 * Created on first use and reused; only the pattern node is passed on.
	 */
	public LikeState buildLikeStateTree(XQNode rhsnode, XQExpr srcexpr, boolean desc) throws CompileException {
		if (m_lsb == null) {
			m_lsb = new LikeStateBuilder();
		}
		return(m_lsb.buildLikeStateTree(rhsnode));
	}


	/**
	 * The target type comes from the first child as a prefixed name such as xs:integer, mapped to
	 * a type constant, and the value to cast is the second child.
	 */
	private XQExpr buildCastExpr(XQNode pnode, XQExpr srcexpr) throws CompileException {
		CastExpr    castexpr    = new CastExpr();
		XQNode      typenode    = (XQNode)pnode.jjtGetChild(0);
		int         typeconst   = XmlBaseType.getTypeFromXsdTypeString(getTypeString(typenode));
		XQExpr      expr        = buildExpression((XQNode)pnode.jjtGetChild(1),null,false); // the source !

		castexpr.setSrcExpr(expr);
		castexpr.setDestType(typeconst);

		return(castexpr);
	}

	/**
	 * Joins the prefix and the local part with a colon, so xs and integer give 'xs:integer'.
	 */
	private String getTypeString(XQNode pnode) {
		String prefix = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTPREFIX).getValue();
        prefix = new StringBuffer().append(prefix).append(":").toString();
		XQNode tmpnode = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTLOCALPART);
        return new StringBuffer().append(prefix).append(tmpnode.getValue()).toString();
	}

	/**
	 * m_cr is cast to GlobalTransactionImpl here, so a resolver of another type throws
	 * ClassCastException.
	 */
	private XQExpr buildCreateDBExpr(XQNode pnode) {
		String dbname;
		dbname = pnode.getChild(0).getValue();
		DDLExpr expr = new DDLExpr();
		expr.setDBName(dbname);
		expr.setType(DDLExpr.CREATE_DB);
		expr.setGlobTran( (GlobalTransactionImpl) m_cr);
		return(expr);
	}

	private XQExpr buildDropDBExpr(XQNode pnode) {
		String dbname;
		dbname = pnode.getChild(0).getValue();
		DDLExpr expr = new DDLExpr();
		expr.setDBName(dbname);
		expr.setType(DDLExpr.DROP_DB);
		expr.setGlobTran( (GlobalTransactionImpl) m_cr);
		return(expr);
	}

	/**
	 * The 'dbname:rootname' string is split for the expression but checked whole for create-root
	 * permission. The optional second child names a schema, which stays null when absent.
	 * Permission is requested before the expression exists, so a denial throws CompileException
	 * and nothing is built.
	 */
	private XQExpr buildCreateRootExpr(XQNode pnode)
		throws CompileException {

		String dbroot = pnode.getChild(0).getValue();
		String schema = null;
		if (pnode.getNumChildren() > 1)
		  schema = pnode.getChild(1).getValue();
		String dbname = this.getDBName(dbroot);
		String rootname = this.getRootName(dbroot);
		this.requestRootPermission(Permissions.CREATE,
							   Permissions.ROOT, dbroot);


		DDLExpr expr = new DDLExpr();
		expr.setDBName(dbname);
		expr.setRootName(rootname);
		expr.setSchema(schema);
		expr.setType(DDLExpr.CREATE_ROOT);
		expr.setGlobTran( (GlobalTransactionImpl) m_cr);
		return(expr);
	}

	/**
	 * Leading Permission children each give a property, a grantee and a mode, in that order, and
	 * become PermissionSettings. The first child of another kind starts the fixed tail: user name,
	 * then resource type name, then an optional resource id, after which the loop stops. Server
	 * errors while fetching the user manager become CompileException.
	 */
	private XQExpr buildSetPermissions(XQNode pnode) throws CompileException {

		SrvUserMgrImpl userMgr = null;
		ServerAuthInfo authInfo = null;
		Vector psvect= null;
		String username = null;
		String tmpstr = null;
		String resourceid = null;
		try {
			authInfo = m_cr.getAuthInfo();
			userMgr = (SrvUserMgrImpl)ServerSystemManager.
				getServerConfigMgr(authInfo).getUserMgr();
			psvect =new Vector();
			for(int i = 0; i < pnode.getNumChildren(); i ++)
			  {
				  XQNode child = pnode.getChild(i);
				  if (child. getID() == ParserTreeConstants.JJTPERMISSION)
					{
						String prop = child.getChild(0).getValue();
						String authname = child.getChild(1).getValue();
						String tmpmode = child.getChild(2).getValue();
						PermissionSetting ps = new PermissionSetting(authname, tmpmode, prop);
						psvect.addElement(ps);
					}
				  else
					{
						username = pnode.getChild(i).getValue();
						tmpstr = pnode.getChild(i+1).getValue();
						if (i+2 < pnode.getNumChildren())
						  resourceid = pnode.getChild(i+2).getValue();
						break;
					}
			  }

		} catch (XDBException e) {
		  throw new CompileException(e.getMessage());
		}

		PermissionExpr expr = new PermissionExpr();
		expr.setServerAuthInfo(authInfo);
		expr.setSrvUserMgr(userMgr);
		expr.setType(PermissionExpr.SET_PERMISSIONS);
		expr.setUserName(username);
		// The resource type name is turned into its byte constant, so 'root' maps to
		// Permissions.ROOT.
		expr.setResTypeid(this.getByteConstantFromPermission(tmpstr));
		expr.setPermSetting(psvect);
		expr.setResourceID(resourceid);

		return expr;
	}

	private XQExpr buildClearPermissions(XQNode pnode) throws CompileException {

		SrvUserMgrImpl userMgr = null;
		ServerAuthInfo authInfo = null;
		String username = null;
		String tmpstr = null;
		String resourceid = null;
		String isRecursive = null;
		try {
			authInfo = m_cr.getAuthInfo();
			userMgr = (SrvUserMgrImpl)ServerSystemManager.
				getServerConfigMgr(authInfo).getUserMgr();

			// The first two children are fixed: user name, then resource type name. Later children
			// are recognized by kind, so the resource id and the recursive flag may come in either
			// order, and each is null when absent.
			username = pnode.getChild(0).getValue();
			tmpstr = pnode.getChild(1).getValue();
			for(int i = 2; i < pnode.getNumChildren(); i ++)
			  {
				  if (pnode.getChild(i).getID() == ParserTreeConstants.JJTRESOURCEID)
					{
						 resourceid = pnode.getChild(i).getValue();
					}
				  if (pnode.getChild(i).getID() == ParserTreeConstants.JJTRECURSIVE)
					{
						isRecursive = pnode.getChild(i).getValue();
					}
			  }

		} catch (XDBException e) {
		  throw new CompileException(e.getMessage());
		}

		PermissionExpr expr = new PermissionExpr();
		expr.setServerAuthInfo(authInfo);
		expr.setSrvUserMgr(userMgr);
		expr.setType(PermissionExpr.CLEAR_PERMISSIONS);
		expr.setUserName(username);
		expr.setResTypeid(this.getByteConstantFromPermission(tmpstr));
		expr.setResourceID(resourceid);
		expr.setRecursive(isRecursive);

		return expr;
	}

	// looks up the byte constant of the given name in the Permissions class
	private byte getByteConstantFromPermission(String field)
	  throws CompileException {
		// Any reflection failure, such as a name with no matching field or a field that is not a
		// byte, becomes CompileException carrying the reflection message.
		try {
			field = field.toUpperCase();
			Class c = Permissions.class;
			return c.getField(field).getByte(null);
		}
		catch (Exception e) {
			throw new CompileException(e.getMessage());
		}

	}


	/**
	 * A schema of 'none' in any case, with or without surrounding spaces, becomes an empty string,
	 * and with no second child the schema stays null. Update permission on the root is required.
	 */
	private XQExpr buildAlterRootExpr(XQNode pnode) throws CompileException {

		String dbroot = pnode.getChild(0).getValue();
		String schema = null;
		if (pnode.getNumChildren() > 1)
		  {
			  schema = pnode.getChild(1).getValue();
			  if (schema.toUpperCase().trim().equals("NONE"))
				schema = "";
		  }
		String dbname = this.getDBName(dbroot);
		String rootname = this.getRootName(dbroot);
		this.requestRootPermission(Permissions.UPDATE,
							   Permissions.ROOT, dbroot);


		DDLExpr expr = new DDLExpr();
		expr.setDBName(dbname);
		expr.setRootName(rootname);
		expr.setSchema(schema);
		expr.setType(DDLExpr.ALTER_ROOT);
		expr.setGlobTran( (GlobalTransactionImpl) m_cr);
		return(expr);
	}

	/**
	 * Delete permission on the root is required before the expression is built.
	 */
	private XQExpr buildDropRootExpr(XQNode pnode) throws CompileException {
		String dbroot = pnode.getChild(0).getValue();
		String dbname = this.getDBName(dbroot);
		String rootname = this.getRootName(dbroot);
		this.requestRootPermission(Permissions.DELETE,
							   Permissions.ROOT, dbroot);

		DDLExpr expr = new DDLExpr();
		expr.setDBName(dbname);
		expr.setRootName(rootname);
		expr.setType(DDLExpr.DROP_ROOT);
		expr.setGlobTran( (GlobalTransactionImpl) m_cr);
		return(expr);
	}

	/**
	 * pos walks the children. A leading UNIQUE node turns duplicates off, shifts everything one
	 * place and falls through to the regular case. That case reads the index name, the target
	 * root, then a path whose last step must be data(), as in a/b/data(). A full-text index takes
	 * its name and root at fixed places and stores no path. Create permission on the index is
	 * checked before the database and root names are set.
	 */
	private XQExpr buildCreateIndexExpr(XQNode pnode) throws CompileException {
		DDLExpr expr = new DDLExpr();
		expr.setGlobTran( (GlobalTransactionImpl) m_cr);
		int type;
		int pos = 0; // use pos instead of constants
		String indexName;
		String dbroot;
		switch(pnode.getChild(0).getID())
		  {
		case ParserTreeConstants.JJTUNIQUE:
			// unique index: no duplicates, then handled like a regular index
			expr.setAllowDuplicates(false);
			pos ++;
		default:
			type = DDLExpr.CREATE_INDEX;
			indexName = pnode.getChild(pos).getValue();
			pos ++;
			dbroot = pnode.getChild(pos).getValue();
			pos ++;

            Vector stepvect = null;
			stepvect = this.getEditPathVector(ParserUtil.getNodeOfType(pnode.getChild(pos).getChild(0),ParserTreeConstants.JJTRELATIVEPATHEXPR));
			// The last step's name is compared ignoring case, so DATA() also passes.
			String lastpocval = PathFinder.getName(stepvect,stepvect.size()-1);
			if (!lastpocval.toLowerCase().equals("data()")) {
				throw new CompileException("Index path invalid, must end with 'data()'.");
			}
			expr.setStepVector(stepvect);
			break;

		  case ParserTreeConstants.JJTFULLTEXT:
			type = DDLExpr.CREATE_INDEX_FULLTEXT;
			indexName = pnode.getChild(1).getValue();
			dbroot = pnode.getChild(2).getValue();
			break;
		  }
		expr.setType(type);
		expr.setIndexName(indexName);
		this.requestRootPermission(Permissions.CREATE,
								   Permissions.INDEX, dbroot);

		expr.setDBName(this.getDBName(dbroot));
		expr.setRootName(this.getRootName(dbroot));
		return(expr);
	}

	/**
	 * Child 0 is the index name and child 1 the 'dbname:rootname' it belongs to; delete permission
	 * on the index is required.
	 */
	private XQExpr buildDropIndexExpr(XQNode pnode) throws CompileException {

		String dbroot = null;

		DDLExpr expr = new DDLExpr();
		expr.setType(DDLExpr.DROP_INDEX);
		expr.setGlobTran( (GlobalTransactionImpl) m_cr);
		expr.setIndexName(pnode.getChild(0).getValue());

		dbroot = pnode.getChild(1).getValue();
		this.requestRootPermission(Permissions.DELETE,
								   Permissions.INDEX, dbroot);


		expr.setDBName(this.getDBName(dbroot));
		expr.setRootName(this.getRootName(dbroot));

		return(expr);
	}

	// database part of "dbname:rootname", or the whole string without a colon
	String getDBName(String dbroot) {
		// With no colon, indexOf gives -1, substring(0, -1) throws, and the catch returns the
		// whole string; 'db1:r1' gives 'db1'.
		int pos = dbroot.indexOf(":");
		String dbname;
		try {
			dbname = dbroot.substring(0, pos);
		}
		catch (StringIndexOutOfBoundsException e) {
			dbname = dbroot;
		}
		return(dbname);
	}

	// root part of "dbname:rootname", or the whole string without a colon
	String getRootName(String dbroot) {
		// 'db1:r1' gives pos 3 and 'r1'. With no colon pos is -1, so the substring starts at 0 and
		// the whole string comes back without reaching the catch.
		int pos = dbroot.indexOf(":");
		String rootname;
		try {
			rootname = dbroot.substring(pos + 1, dbroot.length());
		}
		catch (StringIndexOutOfBoundsException e) {
			rootname = dbroot;
		}
		return(rootname);
	}

	/**
	 * Only names registered through addParamVar qualify; an unknown name or an ordinary variable
	 * throws CompileException.
	 */
	public void clearParam(String name) throws CompileException {
		XQVar var = getVar(name);
		if (!var.isParam()) {
			throw new CompileException("Variable is not a parameter.");
		}
		var.clear();
	}

	/**
	 * Same checks as clearParam; the parameter's document handler is returned as the variable
	 * holds it.
	 */
	public BXDocHandler getParamDocHandler(String name) throws CompileException {
		XQVar var = getVar(name);
		if (!var.isParam()) {
			throw new CompileException("Variable is not a parameter.");
		}
		return(var.getTargetDocHandler());
	}

	XQExpr buildParamVarExpr(XQNode pnode) throws CompileException {
		XQNode varnode = pnode.getChild(0);
		String name = varnode.getValue();
		// define the parameter variable on first use
		try {
			// getVar throws for an unknown name, and that failure is what triggers registering the
			// name as a parameter, so later uses find the same variable.
			getVar(name);
		}
		catch (Exception e) {
			addParamVar(name);
		}
		return(buildVarExpr(varnode));
	}

	/**
	 * The new content is the first child and the location the second. An INTO location inserts
	 * into the target, as last or as first when a second qualifier is given. Any other location
	 * inserts before when its value is BEFORE in any case, otherwise after. The target path is
	 * split into a source built from its first step and a vector of the remaining step names.
	 */
	XQExpr buildInsertEditExpr(XQNode pnode) throws CompileException {

		InsertExpr insexpr = new InsertExpr();

		insexpr.setNSR(m_nsr);
		insexpr.setNewExpr(buildExpression(pnode.getChild(0), null, false));
		int type = -1;

		XQNode node = pnode.getChild(1);

		if (node.getChild(0).getID() == ParserTreeConstants.JJTINTOCLAUSE) {
			XQNode inode = node.getChild(0);
			// The path is taken from a parenthesized expression when there is one, else from the
			// clause's first child.
			XQNode expr = ParserUtil.getNodeOfType(node.getChild(0),
												   ParserTreeConstants.JJTPARENTHESIZEDEXPR);
			if (expr == null) {
				expr = inode.getChild(0);
			}
			XQNode tmpnode = ParserUtil.getNodeOfType(expr,
				  ParserTreeConstants.JJTRELATIVEPATHEXPR);

			XQExpr xexpr = this.getEditSrcExpr(tmpnode);
			xexpr.registerDefaultDocHandler(insexpr);
			insexpr.setSrcExpr(xexpr);
			insexpr.setStepVector(this.getEditPathVector(tmpnode));
			type = InsertExpr.IEF_INTO;

			if (inode.getChild(1) != null) {
				if (inode.getChild(1).getValue().equalsIgnoreCase("LAST"))
				  type = InsertExpr.IEF_INTO_ASLAST;
				else
				  type = InsertExpr.IEF_INTO_ASFIRST;
			}
		}
		else {
			XQNode inode = node.getChild (0);
			String tmpstr = inode.getValue();
			XQNode expr = ParserUtil.getNodeOfType(node.getChild(0), ParserTreeConstants.JJTPARENTHESIZEDEXPR );
			if (expr == null) {expr = inode.getChild(0);}
			XQNode tmpnode = ParserUtil.getNodeOfType(expr,
				  ParserTreeConstants.JJTRELATIVEPATHEXPR);
			XQExpr xexpr = this.getEditSrcExpr(tmpnode);
			xexpr.registerDefaultDocHandler(insexpr);
			insexpr.setSrcExpr(xexpr);
			insexpr.setStepVector(this.getEditPathVector(tmpnode));
			if (tmpstr.equalsIgnoreCase("BEFORE"))
			  type = InsertExpr.IEF_BEFORE;
			else
			  type = InsertExpr.IEF_AFTER;
		}
		insexpr.setType(type);

		return(insexpr);
	}

	/**
	 * The location qualifier, when present, selects the kind: NODES, TEXT, COMMENT or PI in any
	 * case. Anything else, or no qualifier, leaves the basic kind. The target path is split as in
	 * the insert builder.
	 */
	XQExpr buildDeleteEditExpr(XQNode pnode) throws CompileException {

		UpdateExpr insexpr = new UpdateExpr();
		String strtype = "";

		insexpr.setNSR(m_nsr);

		XQNode extnode = ParserUtil.getNodeOfType(pnode, ParserTreeConstants.JJTLOCATIONQUALIFIER);

		if (extnode!=null) {
			strtype = extnode.getValue();
		}

		XQNode tmpnode = ParserUtil.getNodeOfType(pnode.getChild(0),
			  ParserTreeConstants.JJTRELATIVEPATHEXPR);


		XQExpr xexpr = this.getEditSrcExpr(tmpnode);
		xexpr.registerDefaultDocHandler(insexpr);
		insexpr.setSrcExpr(xexpr);
		insexpr.setStepVector(this.getEditPathVector(tmpnode));

		insexpr.setType(UpdateExpr.UEF_BASIC);

		if (strtype.equalsIgnoreCase("NODES")) {
			insexpr.setType(UpdateExpr.UEF_NODES);
		}
		if (strtype.equalsIgnoreCase("TEXT")) {
			insexpr.setType(UpdateExpr.UEF_TEXT);
		}
		if (strtype.equalsIgnoreCase("COMMENT")) {
			insexpr.setType(UpdateExpr.UEF_COMMENT);
		}
		if (strtype.equalsIgnoreCase("PI")) {
			insexpr.setType(UpdateExpr.UEF_PROCINST);
		}

		return(insexpr);
	}


	/**
	 * The replacement content sits in the third child, or in the second when there is no third,
	 * and is built from that node's first child. The kind is chosen from the location qualifier as
	 * in the delete builder.
	 */
	XQExpr buildReplaceEditExpr(XQNode pnode) throws CompileException {

		UpdateExpr insexpr = new UpdateExpr();

		String strtype = "";
		XQNode extnode = ParserUtil.getNodeOfType(pnode, ParserTreeConstants.JJTLOCATIONQUALIFIER);

		if (extnode!=null) {
			strtype = extnode.getValue();
		}

		XQNode repnode = pnode.getChild(2);
		if (repnode==null) {
			repnode = pnode.getChild(1);
		}

		XQExpr bufexpr = this.buildExpression(repnode.getChild(0), null, false);

		insexpr.setNewExpr(bufexpr);
		XQNode tmpnode = ParserUtil.getNodeOfType(pnode.getChild(0),
			  ParserTreeConstants.JJTRELATIVEPATHEXPR);

		XQExpr xexpr = this.getEditSrcExpr(tmpnode);
		xexpr.registerDefaultDocHandler(insexpr);
		insexpr.setSrcExpr(xexpr);
		insexpr.setStepVector(this.getEditPathVector(tmpnode));

		insexpr.setType(UpdateExpr.UEF_BASIC);

		if (strtype.equalsIgnoreCase("NODES")) {
			insexpr.setType(UpdateExpr.UEF_NODES);
		}
		if (strtype.equalsIgnoreCase("TEXT")) {
			insexpr.setType(UpdateExpr.UEF_TEXT);
		}
		if (strtype.equalsIgnoreCase("COMMENT")) {
			insexpr.setType(UpdateExpr.UEF_COMMENT);
		}
		if (strtype.equalsIgnoreCase("PI")) {
			insexpr.setType(UpdateExpr.UEF_PROCINST);
		}

		return(insexpr);
	}


	// builds the source of an edit path from the first step of the path
	private XQExpr getEditSrcExpr(XQNode pnode) throws CompileException {

		// Only the first step expression below pnode is built; the remaining steps go into the
		// path vector instead.
		return(buildExpression(ParserUtil.getNodeOfType(pnode, ParserTreeConstants.JJTSTEPEXPR).getChild(0), null, false));

	}

	private String getQNameAsString(XQNode pnode) {
		String qname = new String("");

		XQNode ncnode = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTPREFIX);
		if (ncnode!=null) {
            qname = new StringBuffer().append(qname).append(ncnode.getValue()).toString();
            qname = new StringBuffer().append(qname).append(":").toString();
		}
		ncnode = ParserUtil.getNodeOfType(pnode,ParserTreeConstants.JJTLOCALPART);

        return new StringBuffer().append(qname).append(ncnode.getValue()).toString();
	}


	/**
	 * Turns an edit path into a vector of step names for PathFinder, marking attribute steps. A
	 * null path gives null.
	 */
	private Vector getEditPathVector(XQNode pnode) {

		XQNode child = null;
		Vector ptv = new Vector();
		String opstr = "/"; // start with '/' for now...

		if (pnode==null) {return(null);}
		int kids = pnode.getNumChildren();
		int start = 0;
		// When the path starts with a variable, the first two children are skipped, so the
		// variable step, which getEditSrcExpr builds as the source, does not also become a path
		// step. For $d/a/@b the vector holds element a, then attribute b.
		if (ParserUtil.getNodeOfType(pnode.getChild(0), ParserTreeConstants.JJTVARIABLE) != null) {start = 2;}
		for (int i = start; i < kids; i++) {
			child = (XQNode) pnode.jjtGetChild(i);
			switch (child.getID()) {
			  
				case ParserTreeConstants.JJTSTEPEXPR:
					XQNode step = child.getChild(0);
					if (step != null && step.getID() == ParserTreeConstants.JJTAXISSTEPEXPR) {
						// 2 child thing means attribstep
						if (step.getNumChildren() == 2) {
							XQNode ptnode = step.getChild(0);
							if (ptnode.getValue().equals("@")) {
								// get child of attrib step and we have elemop or nameop;
								XQNode ep  = ParserUtil.getNodeOfType(step.getChild(1), ParserTreeConstants.JJTQNAME);
								if (ep != null) {
									PathFinder.addStep(true,
													   ParserUtil.getQNName(ep),
													   ParserUtil.getQNPrefix(ep),
													   ptv);
								}
							}
						}
					}
					else {
						XQNode ep  = ParserUtil.getNodeOfType(child.getChild(0), ParserTreeConstants.JJTQNAME);
						if (ep != null) {
							PathFinder.addStep(false,
											   ParserUtil.getQNName(ep),
											   ParserUtil.getQNPrefix(ep), ptv);
						}
						else {
						  	// A step with no name but a data() test adds a 'data()' step, which
						  	// the index builder requires as the last step.
						  	ep = ParserUtil.getNodeOfType(child.getChild(0),
							  ParserTreeConstants.JJTDATATEST);
							if (ep != null) {
								PathFinder.addStep(false,
												   "data()",null, ptv);
							}

						}
					}
					break;

				case ParserTreeConstants.JJTSTEPDELIMITER:
					opstr = child.getValue();
					if (opstr.equals("//")) {
						// Edit paths allow only '/' between steps.
						throw new RuntimeException("'//' not allowed in Edit statements.");
					}
					break;


				default:
					break;
			}
		}
		return(ptv);
	}

	/**
	 * Child 0 becomes m_ns, the key that getNSRID matches prefixes against, and child 1 is the
	 * declared name. Names must be unique ignoring case, else RuntimeException. The registry
	 * assigns the id kept with the entry.
	 */
	private void addNamespace(XQNode pnode) {

		int nsrid = 0;
		if (m_vecNamespaces == null) {
			m_vecNamespaces = new java.util.Vector();
		}

		String ns = pnode.getChild(0).getValue();
		String name = pnode.getChild(1).getValue();
		// check name for duplicates vec
		for (int i = 0; i < m_vecNamespaces.size(); i ++) {
			NS tmpns = (NS) m_vecNamespaces.elementAt(i);
			if (tmpns.m_name.compareToIgnoreCase(name) == 0) {
				throw new RuntimeException("Duplicate NAMESPACE names not allowed in NAMESPACE clause.");
			}
		}
		nsrid = m_nsr.addNS(name, ns);
		NS newns = new NS(ns, nsrid, name);
		m_vecNamespaces.addElement(newns);
	}


	/**
	 * Looks up the prefix among the declared namespaces ignoring case and returns the registry's
	 * id for it. Throws RuntimeException when nothing has been declared or the prefix is not
	 * found; '*' is checked only after a declaration exists.
	 */
	private int getNSRID(String ns) {
		NS tmpns;
		int nsid = 0;
		if (m_vecNamespaces == null) {
			throw(new RuntimeException("Namespace Prefix: " + ns + " not found in NAMESPACE clause"));
		}
		if (ns.equals("*")) {
			return(-16);
		}
		for (int i = 0; i < m_vecNamespaces.size(); i ++) {
			tmpns = (NS) m_vecNamespaces.elementAt(i);

			if (tmpns.m_ns.compareToIgnoreCase(ns) == 0) {
				nsid = m_nsr.getIDFromPrefix(tmpns.m_ns);
				return(nsid);
			}
		}
		throw(new RuntimeException("Namespace Prefix: " + ns + " not found in NAMESPACE clause"));
	}


	/**
	 * One NAMESPACE clause entry: m_ns is matched against prefixes, m_name is checked for
	 * duplicates, and m_nsrid holds the id the registry returned.
	 */
	private class NS {
		public int m_nsrid;
		public String m_ns;
		public String m_name;
		NS(String ns, int nsrid, String name) {
		  m_name = name;
		  m_ns = ns;
		m_nsrid = nsrid;
		}
	}

    /**
     * Asks the resolver for permission on a ROOT-scoped resource named dbroot, passing the
     * resource byte before the action byte. Denials and other XDBExceptions become
     * CompileException with the same message.
     */
    private void requestRootPermission(byte action, byte resource, String dbroot)
	  throws CompileException {
		try {
			m_cr.requestPermission(Permissions.ROOT,
									   dbroot, resource, action);
		}
		catch (XDBException e) {
		  throw new CompileException(e.getMessage());
		}
	}

	/**
	 * Returns a validating wrapper for srcexpr when dbroot names a root with a schema, else null.
	 * A root that cannot be fetched means no validation. A failure while reaching the schema
	 * manager fails an assertion and also returns null.
	 */
	public SchemaValidateExpr getSchemaValidateExpr(String dbroot, XQExpr srcexpr) {

	String db     = QName.getPrefix(dbroot);
	String root   = QName.getBaseName(dbroot);

	Root root_obj = null;
	SchemaValidateExpr sveexpr = null;

	try {
	  root_obj = m_cr.getRoot(db, root);
	}
	catch (Exception e) {
	  return(null);
	}

	// The root is cast to RootView to read its schema name.
	String schemaName = ( (RootView) root_obj).getSchema();
	initSCM();
	SrvSchemaInfo si = null;
	try {
		SrvSchemaMgrImpl schmgr = (SrvSchemaMgrImpl) m_scm.getSchemaMgr();
		si = schmgr.getSchemaInfo(schemaName);
	}
	catch (Exception e) {
	  FailUtil.assertFailure();
	  return(null);
	}

	if (si != null) {
		Schema schema = si.getSchema();
		if (schema != null) {
			sveexpr = buildSVE(schema, srcexpr);
		}
	}
	return(sveexpr);
}

	/**
	 * The schema's root node is compiled into the validator. The source's current handler is read
	 * before the source is pointed at the validator, so the validator passes its output on to
	 * whatever the source fed before.
	 */
	private SchemaValidateExpr buildSVE(Schema schema, XQExpr srcexpr) {
		SchemaValidateExpr sveexpr = new SchemaValidateExpr();
		sveexpr.setParseTree(schema.getRootNode());
		sveexpr.setSrcExpr(srcexpr);
		sveexpr.compileXQ(false);
		sveexpr.registerDefaultDocHandler(srcexpr.getDocHandler());
		srcexpr.registerDefaultDocHandler(sveexpr);
		return(sveexpr);
	}

	/**
	 * After the first successful fetch, the cached manager is reused for the rest of this
	 * builder's life.
	 */
	private void initSCM() {
		if (m_scm != null) {
			return;
		}

		try {
			ServerAuthInfo sai = m_cr.getAuthInfo();
			m_scm = (SrvServerConfigMgrImpl) ServerSystemManager.getServerConfigMgr(sai);
		}
		catch (Exception e) {
		  FailUtil.assertFailure();
		}
	}


	/**
	 * '.' keeps only its source. Inside a predicate, a null source is filled in later by
	 * visitExpr.
	 */
	private DotExpr buildDotExpr(XQNode pnode, boolean desc, XQExpr srcexpr) {

		DotExpr dotexpr = new DotExpr();
		dotexpr.setSrcExpr(srcexpr);
		return(dotexpr);
	}



}
