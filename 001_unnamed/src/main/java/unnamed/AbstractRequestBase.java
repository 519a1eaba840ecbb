package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

/**
  * A list of named parameters framed by start and end markers.
  *
  */
public class AbstractRequestBase
{
    /**
     * Start and end markers frame every serialized request. Their bytes are computed once and
     * shared by all instances.
     */
    protected static final ParameterItem startMarker = new ParameterItem("B", "Y");


    protected static final byte[] startBytes = startMarker.toBytes();


    protected static final ParameterItem endMarker = new ParameterItem("E", "Y");


    protected static final byte[] endBytes = endMarker.toBytes();

    protected static final byte[] HEADER = startBytes;

    protected static final byte[] FOOTER = endBytes;


    /**
     * Other methods cast entries to ParameterItem, so anything passed to addItem must be one. Null
     * entries are skipped when sizing and writing.
     */
    protected LinkedList items = new LinkedList();


    /**
     * Constructs an AbstractRequestBase
     */
    public AbstractRequestBase()
    {
        try
        {
            init();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public final void addString(String field, String value)
    {
        addItem(new ParameterItem(field, value));
    }


    public final void addItem(NamedData param)
    {
        this.items.add(param);
    }


    public final void addBytes(String field, byte[] value)
    {
        addItem(new ParameterItem(field, value));
    }


    /**
     * Returns the named value as UTF-8 text, or null if it is missing.
     *
     * @param param the parameter name
     * @return the value
     */
    public final String getString(String param)
    {
        String value = null;

        try
        {

            byte[] b = findBytes(param);
            // A missing name returns null; values are decoded as UTF-8.
            value = b == null ? null : new String(b, "UTF8");
        }
        catch(UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform supports, so this branch does not run in
            // practice.
            value = "Encoding Exception";
        }

        return value;
    }
    
    
    public final void addLong(String param, long value)
    {
        putString(param, Long.toString(value));
    }


    public final void putString(String param, String value)
    {
        if(value == null)
        {
            // A null value is stored as NULL_BYTES rather than removing the item.
            putItem(param, ParameterItem.NULL_BYTES, false);
            return;
        }

        byte[] b;

        try
        {
            b = value.getBytes("UTF8");
        }
        catch(UnsupportedEncodingException e)
        {
            b = value.getBytes();
        }

        putItem(param, b, false);
    }


    public final void putBytes(String param, byte[] value)
    {
        putItem(param, value, true);
    }


    /**
     * Replaces the value of the named item, or adds a new item.
     *
     * @param name the item name
     * @param value the value bytes
     * @param isBinary whether the value is binary
     */
    public final void putItem(String name, byte[] value, boolean isBinary)
    {
        // Only the first item with this name is updated, and it keeps its own binary flag;
        // isBinary applies only to newly added items. A new name needs a non-null value.
        for(int i = 0; i < this.items.size(); i++)
        {
            ParameterItem item = (ParameterItem)this.items.get(i);
            if(item.getName().equals(name))
            {
                item.setValueBytes(value);
                return;
            }
        }

        addItem(new ParameterItem(name, value, 0, value.length, isBinary));
    }


    /**
     * This must match what toBytes writes, since toBytes sizes its buffer from it.
     */
    public int byteLength()
    {
        int size = startBytes.length;

        ParameterItem param = null;

        for(Iterator i = this.items.iterator(); i.hasNext(); )
        {

        	if((param = ((ParameterItem)i.next())) != null)
            {
        		size += param.getCount();
            }
        }

        size += endBytes.length;
        return size;
  }


    public final byte[] findBytes(String name)
    {
        for(Iterator i = this.items.iterator(); i.hasNext(); )
        {

            ParameterItem param = (ParameterItem)i.next();

            if(param != null && param.getName().equals(name))
            {
                return param.getBytes2();
            }
        }

        return null;
    }


    /**
     * Returns the number of bytes written, markers included.
     */
    public int writeTo(OutputStream os) throws IOException
    {
        os.write(startBytes);

        int size = startBytes.length;

        ParameterItem param = null;

        for(Iterator i = this.items.iterator(); i.hasNext(); )
        {
        	if((param = ((ParameterItem)i.next())) != null)
            {
        		size += param.writeTo(os);
            }
	    }

        os.write(endBytes);
        size += endBytes.length;
        return size;
    }


    public byte[] toBytes()
    {
        byte[] buf = new byte[byteLength()];

        int index = 0;

        System.arraycopy(startBytes, 0, buf, index, startBytes.length);
        index += startBytes.length;

        ParameterItem param = null;

        for(Iterator i = this.items.iterator(); i.hasNext(); )
        {
        	if((param = ((ParameterItem)i.next())) != null)
        	{
        		// Relies on writeToArray returning the same count that getCount reports; otherwise
        		// the buffer is the wrong size.
        		index += param.writeToArray(buf, index);
        	}
        }

        System.arraycopy(endBytes, 0, buf, index, endBytes.length);

        return buf;
  }


    /**
     * The items alone, without the start and end markers.
     */
    public byte[] getBytes()
    {
        byte[] all = toBytes();
        byte[] itemBytes = new byte[all.length - startBytes.length - endBytes.length];
        System.arraycopy(all, startBytes.length, itemBytes, 0, itemBytes.length);
        return itemBytes;
    }


    public final void readFrom(InputStream is) throws IOException
    {
        // Replaces the items instead of appending to them. Reading stops when ParameterItem.read
        // returns null.
        this.items = new LinkedList();
        ParameterItem param = null;

        while(true)
        {
            if((param = ParameterItem.read(is)) == null)
            {
                return;
            }

            addItem(param);
        }
    }

    /**
     * Removes all params from this request
     */
    public void clear()
    {
        this.items.clear();
  }

    private final void init()
    {

    }

    // The names the request classes use for the members above.

    public final void setParameter(String param, String value)
    {
        putString(param, value);
    }

    public final void setAttribute(String param, String value)
    {
        putString(param, value);
    }

    public final void setStringParam(String param, String value)
    {
        putString(param, value);
    }

    public final void putParam(String param, String value)
    {
        putString(param, value);
    }

    public final void setLongParameter(String param, long value)
    {
        addLong(param, value);
    }

    public final void setLongParam(String param, long value)
    {
        addLong(param, value);
    }

    public final void setByteParam(String param, byte[] value)
    {
        putBytes(param, value);
    }

    public final void putBinaryParam(String param, byte[] value)
    {
        putBytes(param, value);
    }

    public final String getParameter(String param)
    {
        return getString(param);
    }

    public final String getParam(String param)
    {
        return getString(param);
    }

    public byte[] toByteArray()
    {
        return toBytes();
    }

    public final int writeRequest(OutputStream os) throws IOException
    {
        return writeTo(os);
    }

    /**
     * The byte count writeTo writes; a request with more to write than its items adds it here.
     */
    public int getLength()
    {
        return byteLength();
    }

    public final int length()
    {
        return getLength();
    }

    public final int getHeaderSize()
    {
        return getLength();
    }

    /**
     * An entry is reset once a request holds it (LocalBackupTask's copies on the server): the
     * request sends its items later, so they stay; MailFieldParamList drops its data.
     */
    public void reset()
    {
    }

    /**
     * Drops the items once the request has been sent.
     */
    public void finish()
    {
        clear();
    }

    public final void complete()
    {
        finish();
    }
}
