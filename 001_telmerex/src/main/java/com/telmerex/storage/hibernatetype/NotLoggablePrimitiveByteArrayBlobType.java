package com.telmerex.storage.hibernatetype;

import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.PrimitiveByteArrayBlobType;

/**
 * Byte array blob type that keeps the binary content out of log output.
 */
public class NotLoggablePrimitiveByteArrayBlobType extends PrimitiveByteArrayBlobType
{
    private static final long serialVersionUID = -1691977440815259546L;

    @Override
    public String toLoggableString(Object value, SessionFactoryImplementor factory)
    {
        // Every value of this type logs as this fixed text, so blob bytes never reach logs
        // whatever their size or content.
        return "(not printed)";
    }
}
