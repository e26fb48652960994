/*
 * Numeric node-kind ids for the parse tree, paired with a table of their display names. XQNode
 * stores one of these ids in m_id, and XQNode.toString finds the name by using the id as an index
 * into jjtNodeName. ParserUtil searches trees by comparing getID() against these constants. The
 * ids run without gaps from 0 to 140, and the name table lists the names in the same order, so
 * array position and constant value must stay in step. These ids are numbered separately from the
 * token kinds in ParserConstants: JJTQNAME is 8, while the QName token kind is 78.
 */
package com.pelrivan.xqsys.parser;

/**
 * Interface fields are implicitly public, static and final, so each id is a compile-time constant
 * that can be used as a switch case label. A class can also implement this interface to use the
 * names unqualified.
 */
public interface ParserTreeConstants
{
  /**
   * Id 0 is a real node kind. An XQNode built with the no-argument constructor keeps m_id at its
   * default of 0, so it reports itself as Input.
   */
  public int JJTINPUT = 0;
  public int JJTMULTIPLICATIVEOPERATOR = 1;
  public int JJTINTERSECTEXCEPTOPERATOR = 2;
  public int JJTBEFOREAFTEROPERATOR = 3;
  public int JJTONLY = 4;
  public int JJTNCNAME = 5;
  public int JJTROOTNAME = 6;
  public int JJTSCHEMANAME = 7;
  /**
   * ParserUtil.getQNName and getQNPrefix assert this id and then read children by position. If
   * only child 0 is present, it is the local name and there is no prefix. If child 1 is present,
   * child 0 is the prefix and child 1 the local name. For example, children with values 'x' and
   * 'item' give prefix 'x' and name 'item'.
   */
  public int JJTQNAME = 8;
  /**
   * Its display name is the lowercase 'void', unlike the capitalised names of every other kind in
   * the table.
   */
  public int JJTVOID = 9;
  /**
   * The QName helpers in ParserUtil never check for these two ids; they rely only on child
   * positions under a JJTQNAME node.
   */
  public int JJTPREFIX = 10;
  public int JJTLOCALPART = 11;
  public int JJTEQUALITYOPERATOR = 12;
  public int JJTRELATIONALOPERATOR = 13;
  public int JJTADDITIVEOPERATOR = 14;
  public int JJTUNARYOPERATOR = 15;
  public int JJTNUMERICLITERAL = 16;
  public int JJTSTRINGLITERAL = 17;
  public int JJTDOT = 18;
  public int JJTDOTDOT = 19;
  public int JJTSORTOPERATOR = 20;
  public int JJTEXPR = 21;
  public int JJTSORTEXPR = 22;
  public int JJTOREXPR = 23;
  public int JJTANDEXPR = 24;
  public int JJTBEFOREAFTEREXPR = 25;
  public int JJTFLWREXPR = 26;
  public int JJTIFEXPR = 27;
  public int JJTSOMEEXPR = 28;
  public int JJTINCLAUSE = 29;
  public int JJTEVERYEXPR = 30;
  public int JJTTYPESWITCHEXPR = 31;
  public int JJTASCLAUSE = 32;
  public int JJTEQUALITYEXPR = 33;
  public int JJTRELATIONALEXPR = 34;
  public int JJTINSTANCEOFEXPR = 35;
  public int JJTRANGEEXPR = 36;
  public int JJTADDITIVEEXPR = 37;
  public int JJTMULTIPLICATIVEEXPR = 38;
  public int JJTUNARYEXPR = 39;
  public int JJTUNIONEXPR = 40;
  public int JJTINTERSECTEXCEPTFOREXPR = 41;
  public int JJTPATHEXPR = 42;
  public int JJTSORTSPECLIST = 43;
  public int JJTFORCLAUSE = 44;
  public int JJTLETCLAUSE = 45;
  public int JJTASSIGNMENTCLAUSE = 46;
  public int JJTWHERECLAUSE = 47;
  public int JJTCASECLAUSE = 48;
  public int JJTRELATIVEPATHEXPR = 49;
  public int JJTSTEPEXPR = 50;
  public int JJTAXISSTEPEXPR = 51;
  public int JJTOTHERSTEPEXPR = 52;
  public int JJTSTEPQUALIFIERS = 53;
  public int JJTAXIS = 54;
  public int JJTPRIMARYEXPR = 55;
  public int JJTLITERAL = 56;
  public int JJTNODETEST = 57;
  public int JJTNAMETEST = 58;
  public int JJTWILDCARD = 59;
  public int JJTSTEPOPERATOR = 60;
  public int JJTPROCESSINGINSTRUCTIONTEST = 61;
  public int JJTCOMMENTTEST = 62;
  public int JJTTEXTTEST = 63;
  public int JJTTEXTTESTCONTENT = 64;
  public int JJTDATATEST = 65;
  public int JJTDATATESTCONTENT = 66;
  public int JJTSTRINGTEST = 67;
  public int JJTSTRINGTESTCONTENT = 68;
  public int JJTANYKINDTEST = 69;
  public int JJTPARENTHESIZEDEXPR = 70;
  public int JJTEXPRSEQUENCE = 71;
  public int JJTFUNCTIONCALL = 72;
  public int JJTCASTEXPR = 73;
  public int JJTDATATYPE = 74;
  public int JJTPREDEFINEDENTITYREF = 75;
  public int JJTCHARREF = 76;
  public int JJTNAMESPEC = 77;
  public int JJTELEMENTCONSTRUCTOR = 78;
  public int JJTTAGNAME = 79;
  public int JJTCDATASECTION = 80;
  public int JJTCDATASTRING = 81;
  public int JJTELEMENTCONTENT = 82;
  public int JJTSTRINGCONTENT = 83;
  public int JJTATTRIBUTE = 84;
  public int JJTATTRIBUTEVALUE = 85;
  public int JJTATTRIBUTEVALUECONTENT = 86;
  public int JJTENCLOSEDEXPR = 87;
  public int JJTQUERYMODULELIST = 88;
  public int JJTQUERYMODULE = 89;
  public int JJTCONTEXTDECL = 90;
  public int JJTNAMESPACE = 91;
  public int JJTNAMESPACENAME = 92;
  public int JJTNAMESPACEVALUE = 93;
  public int JJTDEFAULTNS = 94;
  public int JJTFUNCTIONDEFN = 95;
  public int JJTPARAMLIST = 96;
  public int JJTPARAMSIMPLETYPE = 97;
  public int JJTPARAMSEQUENCETYPE = 98;
  public int JJTPARAMTYPE = 99;
  public int JJTPARAM = 100;
  public int JJTVARIABLE = 101;
  public int JJTSTEPDELIMITER = 102;
  public int JJTRETURNCLAUSE = 103;
  public int JJTSATISFIESCLAUSE = 104;
  public int JJTTHENCLAUSE = 105;
  public int JJTELSECLAUSE = 106;
  public int JJTCREATEDB = 107;
  public int JJTDROPDB = 108;
  public int JJTCREATEFILESET = 109;
  public int JJTDROPFILESET = 110;
  public int JJTCREATEROOT = 111;
  public int JJTALTERROOT = 112;
  public int JJTNONE = 113;
  public int JJTDROPROOT = 114;
  public int JJTUNIQUE = 115;
  public int JJTFULLTEXT = 116;
  public int JJTCREATEINDEX = 117;
  public int JJTDROPINDEX = 118;
  public int JJTCLEARPERMISSIONS = 119;
  public int JJTSETPERMISSIONS = 120;
  public int JJTPERMISSION = 121;
  public int JJTOPMODIFIER = 122;
  public int JJTOPERATION = 123;
  public int JJTUSERNAME = 124;
  public int JJTRESOURCETYPE = 125;
  public int JJTRECURSIVE = 126;
  public int JJTRESOURCEID = 127;
  public int JJTUPDATEDOCEXPR = 128;
  public int JJTINSERTDOCEXPR = 129;
  public int JJTREPLACEDOCEXPR = 130;
  public int JJTDELETEDOCEXPR = 131;
  public int JJTUPDATEEXPR = 132;
  public int JJTINSERTEXPR = 133;
  public int JJTINSERTLOCATION = 134;
  public int JJTBEFOREAFTERCLAUSE = 135;
  public int JJTINTOCLAUSE = 136;
  public int JJTAS = 137;
  public int JJTREPLACEEXPR = 138;
  public int JJTDELETEEXPR = 139;
  /**
   * This is the highest id in use, so jjtNodeName needs 141 entries. Any larger id, other than
   * 1000 to 1002, makes XQNode.toString throw ArrayIndexOutOfBoundsException.
   */
  public int JJTLOCATIONQUALIFIER = 140;


  /**
   * The table is indexed directly by node id: jjtNodeName[JJTQNAME] is 'QName', and
   * jjtNodeName[JJTLOCATIONQUALIFIER] is the last entry, 'LocationQualifier'. Adding a node kind
   * means appending both a new constant and its name at the matching position. The new id must
   * avoid 1000 to 1002, which XQNode.toString names itself before it consults this table.
   */
  public String[] jjtNodeName = {
    "Input",
    "MultiplicativeOperator",
    "IntersectExceptOperator",
    "BeforeAfterOperator",
    "Only",
    "NCName",
    "RootName",
    "SchemaName",
    "QName",
    "void",
    "Prefix",
    "LocalPart",
    "EqualityOperator",
    "RelationalOperator",
    "AdditiveOperator",
    "UnaryOperator",
    "NumericLiteral",
    "StringLiteral",
    "Dot",
    "DotDot",
    "SortOperator",
    "Expr",
    "SortExpr",
    "OrExpr",
    "AndExpr",
    "BeforeAfterExpr",
    "FLWRExpr",
    "IfExpr",
    "SomeExpr",
    "InClause",
    "EveryExpr",
    "TypeswitchExpr",
    "AsClause",
    "EqualityExpr",
    "RelationalExpr",
    "InstanceofExpr",
    "RangeExpr",
    "AdditiveExpr",
    "MultiplicativeExpr",
    "UnaryExpr",
    "UnionExpr",
    "IntersectExceptForExpr",
    "PathExpr",
    "SortSpecList",
    "ForClause",
    "LetClause",
    "AssignmentClause",
    "WhereClause",
    "CaseClause",
    "RelativePathExpr",
    "StepExpr",
    "AxisStepExpr",
    "OtherStepExpr",
    "StepQualifiers",
    "Axis",
    "PrimaryExpr",
    "Literal",
    "NodeTest",
    "NameTest",
    "Wildcard",
    "StepOperator",
    "ProcessingInstructionTest",
    "CommentTest",
    "TextTest",
    "TextTestContent",
    "DataTest",
    "DataTestContent",
    "StringTest",
    "StringTestContent",
    "AnyKindTest",
    "ParenthesizedExpr",
    "ExprSequence",
    "FunctionCall",
    "CastExpr",
    "Datatype",
    "PredefinedEntityRef",
    "CharRef",
    "NameSpec",
    "ElementConstructor",
    "TagName",
    "CdataSection",
    "CdataString",
    "ElementContent",
    "StringContent",
    "Attribute",
    "AttributeValue",
    "AttributeValueContent",
    "EnclosedExpr",
    "QueryModuleList",
    "QueryModule",
    "ContextDecl",
    "NameSpace",
    "NameSpaceName",
    "NameSpaceValue",
    "DefaultNS",
    "FunctionDefn",
    "ParamList",
    "ParamSimpleType",
    "ParamSequenceType",
    "ParamType",
    "Param",
    "Variable",
    "StepDelimiter",
    "ReturnClause",
    "SatisfiesClause",
    "ThenClause",
    "ElseClause",
    "CreateDB",
    "DropDB",
    "CreateFileSet",
    "DropFileSet",
    "CreateRoot",
    "AlterRoot",
    "None",
    "DropRoot",
    "Unique",
    "Fulltext",
    "CreateIndex",
    "DropIndex",
    "ClearPermissions",
    "SetPermissions",
    "Permission",
    "OpModifier",
    "Operation",
    "UserName",
    "ResourceType",
    "Recursive",
    "ResourceID",
    "UpdateDocExpr",
    "InsertDocExpr",
    "ReplaceDocExpr",
    "DeleteDocExpr",
    "UpdateExpr",
    "InsertExpr",
    "InsertLocation",
    "BeforeAfterClause",
    "IntoClause",
    "As",
    "ReplaceExpr",
    "DeleteExpr",
    "LocationQualifier",
  };
}
