package com.pelrivan.xqsys.parser;

/** 
 * Token literal values and constants.
 */
public interface ParserConstants {

	/** 
     * End of File.  (code=0)
     */
    int EOF     = 0;

    /** 
     * RegularExpression Id.  (code=1)
     */
    int Create     = 1;

    /** 
     * RegularExpression Id.  (code=2)
     */
    int Drop     = 2;

    /** 
     * RegularExpression Id.  (code=3)
     */
    int Alter     = 3;

    /** 
     * RegularExpression Id.  (code=4)
     */
    int Clear     = 4;

    /** 
     * RegularExpression Id.  (code=5)
     */
    int Set     = 5;

    /** 
     * RegularExpression Id.  (code=6)
     */
    int Permissions     = 6;

    /** 
     * RegularExpression Id.  (code=7)
     */
    int ForToken     = 7;

    /** 
     * RegularExpression Id.  (code=8)
     */
    int PermissionsFor     = 8;

    /** 
     * RegularExpression Id.  (code=9)
     */
    int Allow     = 9;

    /** 
     * RegularExpression Id.  (code=10)
     */
    int Deny     = 10;

    /** 
     * RegularExpression Id.  (code=11)
     */
    int Read     = 11;

    /** 
     * RegularExpression Id.  (code=12)
     */
    int Update     = 12;

    /** 
     * RegularExpression Id.  (code=13)
     */
    int Permitting     = 13;

    /** 
     * RegularExpression Id.  (code=14)
     */
    int Recursive     = 14;

    /** 
     * RegularExpression Id.  (code=15)
     */
    int User     = 15;

    /** 
     * RegularExpression Id.  (code=16)
     */
    int Server     = 16;

    /** 
     * RegularExpression Id.  (code=17)
     */
    int Database     = 17;

    /** 
     * RegularExpression Id.  (code=18)
     */
    int Fileset     = 18;

    /** 
     * RegularExpression Id.  (code=19)
     */
    int Root     = 19;

    /** 
     * RegularExpression Id.  (code=20)
     */
    int Index     = 20;

    /** 
     * RegularExpression Id.  (code=21)
     */
    int On     = 21;

    /** 
     * RegularExpression Id.  (code=22)
     */
    int Path     = 22;

    /** 
     * RegularExpression Id.  (code=23)
     */
    int Unique     = 23;

    /** 
     * RegularExpression Id.  (code=24)
     */
    int Fulltext     = 24;

    /** 
     * RegularExpression Id.  (code=25)
     */
    int DDLQuote     = 25;

    /** 
     * RegularExpression Id.  (code=26)
     */
    int Insert     = 26;

    /** 
     * RegularExpression Id.  (code=27)
     */
    int Document     = 27;

    /** 
     * RegularExpression Id.  (code=28)
     */
    int Into     = 28;

    /** 
     * RegularExpression Id.  (code=29)
     */
    int Schema     = 29;

    /** 
     * RegularExpression Id.  (code=30)
     */
    int None     = 30;

    /** 
     * RegularExpression Id.  (code=31)
     */
    int ReplaceDocument     = 31;

    /** 
     * RegularExpression Id.  (code=32)
     */
    int Replace     = 32;

    /** 
     * RegularExpression Id.  (code=33)
     */
    int WithSchema     = 33;

    /** 
     * RegularExpression Id.  (code=34)
     */
    int With     = 34;

    /** 
     * RegularExpression Id.  (code=35)
     */
    int Delete     = 35;

    /** 
     * RegularExpression Id.  (code=36)
     */
    int DeleteDocument     = 36;

    /** 
     * RegularExpression Id.  (code=37)
     */
    int First     = 37;

    /** 
     * RegularExpression Id.  (code=38)
     */
    int Last     = 38;

    /** 
     * RegularExpression Id.  (code=39)
     */
    int AT     = 39;

    /** 
     * RegularExpression Id.  (code=40)
     */
    int Nodes     = 40;

    /** 
     * RegularExpression Id.  (code=41)
     */
    int Text     = 41;

    /** 
     * RegularExpression Id.  (code=42)
     */
    int Comment     = 42;

    /** 
     * RegularExpression Id.  (code=43)
     */
    int Pi     = 43;

    /** 
     * RegularExpression Id.  (code=44)
     */
    int Children     = 44;

    /** 
     * RegularExpression Id.  (code=45)
     */
    int WhitespaceChar     = 45;

    /** 
     * RegularExpression Id.  (code=46)
     */
    int SingleLineComment     = 46;

    /** 
     * RegularExpression Id.  (code=48)
     */
    int skip_     = 48;

    /** 
     * RegularExpression Id.  (code=49)
     */
    int DefineFunction     = 49;

    /** 
     * RegularExpression Id.  (code=50)
     */
    int Or     = 50;

    /** 
     * RegularExpression Id.  (code=51)
     */
    int And     = 51;

    /** 
     * RegularExpression Id.  (code=52)
     */
    int Div     = 52;

    /** 
     * RegularExpression Id.  (code=53)
     */
    int Mod     = 53;

    /** 
     * RegularExpression Id.  (code=54)
     */
    int MultiplyOperator     = 54;

    /** 
     * RegularExpression Id.  (code=55)
     */
    int In     = 55;

    /** 
     * RegularExpression Id.  (code=56)
     */
    int Satisfies     = 56;

    /** 
     * RegularExpression Id.  (code=57)
     */
    int Return     = 57;

    /** 
     * RegularExpression Id.  (code=58)
     */
    int Then     = 58;

    /** 
     * RegularExpression Id.  (code=59)
     */
    int Else     = 59;

    /** 
     * RegularExpression Id.  (code=60)
     */
    int Default     = 60;

    /** 
     * RegularExpression Id.  (code=61)
     */
    int To     = 61;

    /** 
     * RegularExpression Id.  (code=62)
     */
    int Where     = 62;

    /** 
     * RegularExpression Id.  (code=63)
     */
    int Intersect     = 63;

    /** 
     * RegularExpression Id.  (code=64)
     */
    int Union     = 64;

    /** 
     * RegularExpression Id.  (code=65)
     */
    int Except     = 65;

    /** 
     * RegularExpression Id.  (code=66)
     */
    int Before     = 66;

    /** 
     * RegularExpression Id.  (code=67)
     */
    int After     = 67;

    /** 
     * RegularExpression Id.  (code=68)
     */
    int As     = 68;

    /** 
     * RegularExpression Id.  (code=69)
     */
    int Case     = 69;

    /** 
     * RegularExpression Id.  (code=70)
     */
    int Instanceof     = 70;

    /** 
     * RegularExpression Id.  (code=71)
     */
    int OnlyToken     = 71;

    /** 
     * RegularExpression Id.  (code=72)
     */
    int Param     = 72;

    /** 
     * RegularExpression Id.  (code=73)
     */
    int Returns     = 73;

    /** 
     * RegularExpression Id.  (code=74)
     */
    int Whitespace     = 74;

    /** 
     * RegularExpression Id.  (code=75)
     */
    int Nmstart     = 75;

    /** 
     * RegularExpression Id.  (code=76)
     */
    int Nmchar     = 76;

    /** 
     * RegularExpression Id.  (code=77)
     */
    int NCName     = 77;

    /** 
     * RegularExpression Id.  (code=78)
     */
    int QName     = 78;

    /** 
     * RegularExpression Id.  (code=79)
     */
    int FunctionDefnName     = 79;

    /** 
     * RegularExpression Id.  (code=80)
     */
    int Wildcard     = 80;

    /** 
     * RegularExpression Id.  (code=81)
     */
    int NCNameColonColon     = 81;

    /** 
     * RegularExpression Id.  (code=82)
     */
    int SlashToken     = 82;

    /** 
     * RegularExpression Id.  (code=83)
     */
    int SlashSlashToken     = 83;

    /** 
     * RegularExpression Id.  (code=84)
     */
    int Equals     = 84;

    /** 
     * RegularExpression Id.  (code=85)
     */
    int Like     = 85;

    /** 
     * RegularExpression Id.  (code=86)
     */
    int EqualsEquals     = 86;

    /** 
     * RegularExpression Id.  (code=87)
     */
    int NotEquals     = 87;

    /** 
     * RegularExpression Id.  (code=88)
     */
    int NotEqualsEquals     = 88;

    /** 
     * RegularExpression Id.  (code=89)
     */
    int LtEquals     = 89;

    /** 
     * RegularExpression Id.  (code=90)
     */
    int GtEquals     = 90;

    /** 
     * RegularExpression Id.  (code=91)
     */
    int ColonEquals     = 91;

    /** 
     * RegularExpression Id.  (code=92)
     */
    int Lt     = 92;

    /** 
     * RegularExpression Id.  (code=93)
     */
    int Gt     = 93;

    /** 
     * RegularExpression Id.  (code=94)
     */
    int Minus     = 94;

    /** 
     * RegularExpression Id.  (code=95)
     */
    int Plus     = 95;

    /** 
     * RegularExpression Id.  (code=96)
     */
    int Arrow     = 96;

    /** 
     * RegularExpression Id.  (code=97)
     */
    int Vbar     = 97;

    /** 
     * RegularExpression Id.  (code=98)
     */
    int Lpar     = 98;

    /** 
     * RegularExpression Id.  (code=99)
     */
    int At     = 99;

    /** 
     * RegularExpression Id.  (code=100)
     */
    int Lbrack     = 100;

    /** 
     * RegularExpression Id.  (code=101)
     */
    int Rpar     = 101;

    /** 
     * RegularExpression Id.  (code=102)
     */
    int Rbrack     = 102;

    /** 
     * RegularExpression Id.  (code=103)
     */
    int VariableToken     = 103;

    /** 
     * RegularExpression Id.  (code=104)
     */
    int SomeVariableToken     = 104;

    /** 
     * RegularExpression Id.  (code=105)
     */
    int EveryVariableToken     = 105;

    /** 
     * RegularExpression Id.  (code=106)
     */
    int ForVariableToken     = 106;

    /** 
     * RegularExpression Id.  (code=107)
     */
    int LetVariableToken     = 107;

    /** 
     * RegularExpression Id.  (code=108)
     */
    int CastAs     = 108;

    /** 
     * RegularExpression Id.  (code=109)
     */
    int TreatAs     = 109;

    /** 
     * RegularExpression Id.  (code=110)
     */
    int Digits     = 110;

    /** 
     * RegularExpression Id.  (code=111)
     */
    int NumericLiteralToken     = 111;

    /** 
     * RegularExpression Id.  (code=112)
     */
    int InsertLpar     = 112;

    /** 
     * RegularExpression Id.  (code=113)
     */
    int CommentLpar     = 113;

    /** 
     * RegularExpression Id.  (code=114)
     */
    int TextLpar     = 114;

    /** 
     * RegularExpression Id.  (code=115)
     */
    int NodeLpar     = 115;

    /** 
     * RegularExpression Id.  (code=116)
     */
    int DataLpar     = 116;

    /** 
     * RegularExpression Id.  (code=117)
     */
    int StringLpar     = 117;

    /** 
     * RegularExpression Id.  (code=118)
     */
    int ProcessingInstructionLpar     = 118;

    /** 
     * RegularExpression Id.  (code=119)
     */
    int IfLpar     = 119;

    /** 
     * RegularExpression Id.  (code=120)
     */
    int TypeswitchLpar     = 120;

    /** 
     * RegularExpression Id.  (code=121)
     */
    int Comma     = 121;

    /** 
     * RegularExpression Id.  (code=122)
     */
    int SemiColon     = 122;

    /** 
     * RegularExpression Id.  (code=123)
     */
    int StringLiteralToken     = 123;

    /** 
     * RegularExpression Id.  (code=124)
     */
    int DotToken     = 124;

    /** 
     * RegularExpression Id.  (code=125)
     */
    int DotDotToken     = 125;

    /** 
     * RegularExpression Id.  (code=126)
     */
    int QNameLpar     = 126;

    /** 
     * RegularExpression Id.  (code=127)
     */
    int Sortby     = 127;

    /** 
     * RegularExpression Id.  (code=128)
     */
    int Ascending     = 128;

    /** 
     * RegularExpression Id.  (code=129)
     */
    int Descending     = 129;

    /** 
     * RegularExpression Id.  (code=130)
     */
    int Sequence     = 130;

    /** 
     * RegularExpression Id.  (code=131)
     */
    int Letter     = 131;

    /** 
     * RegularExpression Id.  (code=132)
     */
    int BaseChar     = 132;

    /** 
     * RegularExpression Id.  (code=133)
     */
    int Ideographic     = 133;

    /** 
     * RegularExpression Id.  (code=134)
     */
    int CombiningChar     = 134;

    /** 
     * RegularExpression Id.  (code=135)
     */
    int Digit     = 135;

    /** 
     * RegularExpression Id.  (code=136)
     */
    int Extender     = 136;

    /** 
     * RegularExpression Id.  (code=137)
     */
    int CdataSectionStart     = 137;

    /** 
     * RegularExpression Id.  (code=138)
     */
    int CdataSectionEnd     = 138;

    /** 
     * RegularExpression Id.  (code=139)
     */
    int Amp     = 139;

    /** 
     * RegularExpression Id.  (code=140)
     */
    int PredefinedEntityRef     = 140;

    /** 
     * RegularExpression Id.  (code=141)
     */
    int HexDigits     = 141;

    /** 
     * RegularExpression Id.  (code=142)
     */
    int CharRef     = 142;

    /** 
     * RegularExpression Id.  (code=143)
     */
    int StartTagOpen     = 143;

    /** 
     * RegularExpression Id.  (code=144)
     */
    int StartTagClose     = 144;

    /** 
     * RegularExpression Id.  (code=145)
     */
    int EmptyTagClose     = 145;

    /** 
     * RegularExpression Id.  (code=146)
     */
    int EndTagOpen     = 146;

    /** 
     * RegularExpression Id.  (code=147)
     */
    int EndTagClose     = 147;

    /** 
     * RegularExpression Id.  (code=148)
     */
    int S     = 148;

    /** 
     * RegularExpression Id.  (code=149)
     */
    int TagQName     = 149;

    /** 
     * RegularExpression Id.  (code=150)
     */
    int ValueIndicator     = 150;

    /** 
     * RegularExpression Id.  (code=151)
     */
    int Lbrace     = 151;

    /** 
     * RegularExpression Id.  (code=152)
     */
    int Rbrace     = 152;

    /** 
     * RegularExpression Id.  (code=153)
     */
    int OpenQuot     = 153;

    /** 
     * RegularExpression Id.  (code=154)
     */
    int CloseQuot     = 154;

    /** 
     * RegularExpression Id.  (code=155)
     */
    int OpenApos     = 155;

    /** 
     * RegularExpression Id.  (code=156)
     */
    int CloseApos     = 156;

    /** 
     * RegularExpression Id.  (code=157)
     */
    int Char     = 157;

    /** 
     * RegularExpression Id.  (code=158)
     */
    int NamespaceNCNameEqualsStringLiteral     = 158;

    /** 
     * RegularExpression Id.  (code=159)
     */
    int DefaultNamespaceEqualsStringLiteral     = 159;

    /**
     * Lexical state.
     */
    int DEFAULT = 0;
    /**
     * Lexical state.
     */
    int OPERATOR = 1;
    /**
     * Lexical state.
     */
    int DDL = 2;
    /**
     * Lexical state.
     */
    int DEFALUT = 3;
    /**
     * Lexical state.
     */
    int DATATYPE = 4;
    /**
     * Lexical state.
     */
    int FUNCTION_DEFN = 5;
    /**
     * Lexical state.
     */
    int ELEMENT_CONTENT = 6;
    /**
     * Lexical state.
     */
    int CDATA_SECTION = 7;
    /**
     * Lexical state.
     */
    int QUOT_ATTRIBUTE_CONTENT = 8;
    /**
     * Lexical state.
     */
    int APOS_ATTRIBUTE_CONTENT = 9;
    /**
     * Lexical state.
     */
    int START_TAG = 10;
    /**
     * Lexical state.
     */
    int END_TAG = 11;

    /**
     * Literal token values.
     */
    String[] tokenImage = {
        "<EOF>",
        "\"CREATE\"",
        "\"DROP\"",
        "\"ALTER\"",
        "\"CLEAR\"",
        "\"SET\"",
        "\"PERMISSIONS\"",
        "<ForToken>",
        "<PermissionsFor>",
        "\"ALLOW\"",
        "\"DENY\"",
        "\"READ\"",
        "\"UPDATE\"",
        "\"PERMITTING\"",
        "\"RECURSIVE\"",
        "\"USER\"",
        "\"SERVER\"",
        "\"DATABASE\"",
        "\"FILESET\"",
        "\"ROOT\"",
        "\"INDEX\"",
        "\"ON\"",
        "\"PATH\"",
        "\"UNIQUE\"",
        "\"FULLTEXT\"",
        "\"\\\"\"",
        "\"INSERT\"",
        "\"DOCUMENT\"",
        "\"INTO\"",
        "\"SCHEMA\"",
        "\"NONE\"",
        "<ReplaceDocument>",
        "\"REPLACE\"",
        "<WithSchema>",
        "\"WITH\"",
        "\"DELETE\"",
        "<DeleteDocument>",
        "\"FIRST\"",
        "\"LAST\"",
        "\"AT\"",
        "\"NODES\"",
        "\"TEXT\"",
        "\"COMMENT\"",
        "\"PI\"",
        "\"CHILDREN\"",
        "<WhitespaceChar>",
        "<SingleLineComment>",
        "<token of kind 47>",
        "<skip_>",
        "<DefineFunction>",
        "<Or>",
        "<And>",
        "<Div>",
        "<Mod>",
        "\"*\"",
        "<In>",
        "<Satisfies>",
        "<Return>",
        "<Then>",
        "<Else>",
        "<Default>",
        "<To>",
        "<Where>",
        "<Intersect>",
        "<Union>",
        "<Except>",
        "\"BEFORE\"",
        "<After>",
        "<As>",
        "<Case>",
        "<Instanceof>",
        "<OnlyToken>",
        "<Param>",
        "<Returns>",
        "<Whitespace>",
        "<Nmstart>",
        "<Nmchar>",
        "<NCName>",
        "<QName>",
        "<FunctionDefnName>",
        "<Wildcard>",
        "<NCNameColonColon>",
        "\"/\"",
        "\"//\"",
        "\"=\"",
        "<Like>",
        "\"==\"",
        "\"!=\"",
        "\"!==\"",
        "\"<=\"",
        "\">=\"",
        "\":=\"",
        "\"<\"",
        "\">\"",
        "\"-\"",
        "\"+\"",
        "\"=>\"",
        "\"|\"",
        "\"(\"",
        "\"@\"",
        "\"[\"",
        "\")\"",
        "\"]\"",
        "<VariableToken>",
        "<SomeVariableToken>",
        "<EveryVariableToken>",
        "<ForVariableToken>",
        "<LetVariableToken>",
        "<CastAs>",
        "<TreatAs>",
        "<Digits>",
        "<NumericLiteralToken>",
        "<InsertLpar>",
        "<CommentLpar>",
        "<TextLpar>",
        "<NodeLpar>",
        "<DataLpar>",
        "<StringLpar>",
        "<ProcessingInstructionLpar>",
        "<IfLpar>",
        "<TypeswitchLpar>",
        "\",\"",
        "\";\"",
        "<StringLiteralToken>",
        "\".\"",
        "\"..\"",
        "<QNameLpar>",
        "<Sortby>",
        "<Ascending>",
        "<Descending>",
        "<Sequence>",
        "<Letter>",
        "<BaseChar>",
        "<Ideographic>",
        "<CombiningChar>",
        "<Digit>",
        "<Extender>",
        "\"<![CDATA[\"",
        "<CdataSectionEnd>",
        "\"&\"",
        "<PredefinedEntityRef>",
        "<HexDigits>",
        "<CharRef>",
        "\"<\"",
        "\">\"",
        "\"/>\"",
        "\"</\"",
        "\">\"",
        "<S>",
        "<TagQName>",
        "\"=\"",
        "\"{\"",
        "\"}\"",
        "\"\\\"\"",
        "\"\\\"\"",
        "\"\\'\"",
        "\"\\'\"",
        "<Char>",
        "<NamespaceNCNameEqualsStringLiteral>",
        "<DefaultNamespaceEqualsStringLiteral>",
    };

}
