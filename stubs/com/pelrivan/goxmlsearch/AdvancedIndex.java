/*
 * Stand-in for the maker's separate full-text search product, which cannot be had: a small
 * replacement backed by Apache Lucene, with only what com.pelrivan.goxmldb.serverapi.FullTextIndex
 * uses.
 */
package com.pelrivan.goxmlsearch;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RegexpQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.automaton.RegExp;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A full-text index of XML documents, kept by Lucene in one directory. A document is stored
 * under its uri with the words of its text nodes in two forms: each word (field "text"), and
 * each word with the path of every element it lies in ("/book/title|xml" and "/book|xml", field
 * "path"). Text that is not well-formed XML is indexed as plain words.
 * <p>
 * search takes keys joined by " AND ". A key is words, or path//=words for words anywhere below
 * the element at path, e.g. "/book//=xml" ("//" inside the path matches any depth too). A
 * document is found when it has every word of every key.
 * <p>
 * The callers write after open(false) and search after open(true), so the flag of open limits
 * nothing; its page and cache sizes are not used either.
 */
public class AdvancedIndex
{
    private static final String F_URI = "uri";
    private static final String F_TEXT = "text";
    private static final String F_PATH = "path";

    private Analyzer m_analyzer = new StandardAnalyzer();
    private Directory m_dir = null;
    private IndexWriter m_writer = null;

    public AdvancedIndex()
    {
    }

    /** Makes an empty index in the directory path. */
    public static void create(String path) throws IOException
    {
        Directory dir = FSDirectory.open(Paths.get(path));
        IndexWriterConfig cfg = new IndexWriterConfig(new StandardAnalyzer());
        cfg.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        new IndexWriter(dir, cfg).close();
        dir.close();
    }

    /** Deletes the index and its directory. */
    public static void destroy(String path) throws IOException
    {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
                files[i].delete();
        }
        dir.delete();
    }

    public void open(String path, int pageSize, long cacheSize, boolean rw) throws IOException
    {
        m_dir = FSDirectory.open(Paths.get(path));
    }

    /** Commits what was written and closes the index. */
    public void close() throws IOException
    {
        if (m_writer != null)
        {
            m_writer.close();
            m_writer = null;
        }
        if (m_dir != null)
        {
            m_dir.close();
            m_dir = null;
        }
    }

    public void insert(DocumentMetadata dm, String text) throws Exception
    {
        writer().addDocument(makeDocument(dm.m_uri, text));
    }

    /** Replaces the document indexed under the same uri. */
    public void update(DocumentMetadata dm, String text) throws Exception
    {
        writer().updateDocument(new Term(F_URI, dm.m_uri), makeDocument(dm.m_uri, text));
    }

    public void delete(DocumentMetadata dm) throws IOException
    {
        writer().deleteDocuments(new Term(F_URI, dm.m_uri));
    }

    /** Returns the documents that match the query (see the class comment), in no set order. */
    public Result[] search(String query) throws IOException
    {
        BooleanQuery.Builder bq = new BooleanQuery.Builder();
        boolean hasClause = false;
        String[] keys = query.split(" AND ");
        for (int k = 0; k < keys.length; k++)
        {
            String pathRE = null;
            String words = keys[k];
            int end = words.indexOf("//=");
            if (end >= 0)
            {
                pathRE = pathRegExp(words.substring(0, end));
                words = words.substring(end + 3);
            }
            Iterator it = words(words).iterator();
            while (it.hasNext())
            {
                String word = (String)it.next();
                Query q;
                if (pathRE == null)
                    q = new TermQuery(new Term(F_TEXT, word));
                else
                    q = new RegexpQuery(new Term(F_PATH, pathRE + "\\|" + escape(word)), RegExp.NONE);
                bq.add(q, BooleanClause.Occur.MUST);
                hasClause = true;
            }
        }
        if (!hasClause)
            return new Result[0];

        IndexReader reader = (m_writer != null) ? DirectoryReader.open(m_writer)
                                                : DirectoryReader.open(m_dir);
        try
        {
            IndexSearcher searcher = new IndexSearcher(reader);
            TopDocs td = searcher.search(bq.build(), Math.max(1, reader.maxDoc()));
            Result[] results = new Result[td.scoreDocs.length];
            for (int i = 0; i < results.length; i++)
                results[i] = new Result(searcher.doc(td.scoreDocs[i].doc).get(F_URI));
            return results;
        }
        finally
        {
            reader.close();
        }
    }

    private IndexWriter writer() throws IOException
    {
        if (m_writer == null)
        {
            IndexWriterConfig cfg = new IndexWriterConfig(new StandardAnalyzer());
            cfg.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            m_writer = new IndexWriter(m_dir, cfg);
        }
        return m_writer;
    }

    private Document makeDocument(String uri, String text) throws Exception
    {
        Document doc = new Document();
        doc.add(new StringField(F_URI, uri, Field.Store.YES));
        TextCollector tc = new TextCollector();
        try
        {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(text)), tc);
        }
        catch (org.xml.sax.SAXException e)
        {
            doc.add(new TextField(F_TEXT, text, Field.Store.NO));
            return doc;
        }
        doc.add(new TextField(F_TEXT, tc.m_text.toString(), Field.Store.NO));
        Iterator it = tc.m_pathWords.iterator();
        while (it.hasNext())
            doc.add(new StringField(F_PATH, (String)it.next(), Field.Store.NO));
        return doc;
    }

    /** The words of the text, as the analyzer makes them. */
    private Vector words(String text) throws IOException
    {
        Vector v = new Vector();
        TokenStream ts = m_analyzer.tokenStream(F_TEXT, text);
        CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
        ts.reset();
        while (ts.incrementToken())
            v.addElement(term.toString());
        ts.end();
        ts.close();
        return v;
    }

    /** "/a//b" -> a regular expression for "/a/b", "/a/x/b", ... */
    private static String pathRegExp(String path)
    {
        StringBuffer re = new StringBuffer();
        String[] steps = path.split("/", -1);
        boolean anyDepth = false;
        for (int i = 1; i < steps.length; i++)
        {
            if (steps[i].length() == 0)
            {
                anyDepth = true;
                continue;
            }
            if (anyDepth)
                re.append("(/[^/|]+)*");
            re.append('/').append(escape(steps[i]));
            anyDepth = false;
        }
        return re.toString();
    }

    private static String escape(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c))
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /** Collects the text of a document and its words under each enclosing element path. */
    private class TextCollector extends DefaultHandler
    {
        StringBuffer m_text = new StringBuffer();
        Set m_pathWords = new LinkedHashSet();
        private StringBuffer m_chars = new StringBuffer();
        private Stack m_paths = new Stack();

        public void startElement(String uri, String localName, String qName, Attributes atts)
            throws org.xml.sax.SAXException
        {
            flush();
            String parent = m_paths.isEmpty() ? "" : (String)m_paths.peek();
            m_paths.push(parent + "/" + qName);
        }

        public void endElement(String uri, String localName, String qName)
            throws org.xml.sax.SAXException
        {
            flush();
            m_paths.pop();
        }

        public void characters(char[] ch, int start, int length)
        {
            m_chars.append(ch, start, length);
        }

        private void flush() throws org.xml.sax.SAXException
        {
            if (m_chars.length() == 0)
                return;
            String s = m_chars.toString();
            m_chars.setLength(0);
            m_text.append(s).append(' ');
            try
            {
                Iterator it = words(s).iterator();
                while (it.hasNext())
                {
                    String word = (String)it.next();
                    for (int i = 0; i < m_paths.size(); i++)
                        m_pathWords.add((String)m_paths.elementAt(i) + "|" + word);
                }
            }
            catch (IOException e)
            {
                throw new org.xml.sax.SAXException(e);
            }
        }
    }
}
