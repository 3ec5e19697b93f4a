/*
 * Walks a fixed list of matching child results in list order by passing each call to that list's
 * own iterator; remove is not overridden, so it throws UnsupportedOperationException.
 */
package com.telmerex.util.xml;

import java.util.Iterator;
import java.util.List;

/**
 * Iterates over child results of one element name; see {@link XMLParseResult#iterator(String)}.
 */
public class XMLParseResultIterator implements Iterator<XMLParseResult>
{
    private final Iterator<XMLParseResult> delegate;

    XMLParseResultIterator(List<XMLParseResult> results)
    {
        this.delegate = results.iterator();
    }

    @Override
    public boolean hasNext()
    {
        return delegate.hasNext();
    }

    @Override
    public XMLParseResult next()
    {
        return delegate.next();
    }
}
