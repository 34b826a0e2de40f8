// Stand-in record of the native game engine (stubs/native/jnilib.c reports each native call here):
// prints one line per call and keeps the calls for tests.
package jnilib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Engine
{
    public static final class Call
    {
        public final String m_Name;
        public final Object[] m_Args;

        Call(String name, Object[] args)
        {
            m_Name = name;
            m_Args = args;
        }

        @Override
        public String toString()
        {
            StringBuilder line = new StringBuilder(m_Name);
            for (Object arg : m_Args)
                line.append(' ').append(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]"
                        : arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : String.valueOf(arg));
            return line.toString();
        }
    }

    public static final List<Call> s_Calls = Collections.synchronizedList(new ArrayList<Call>());

    // What activity_isLeia answers
    public static volatile boolean s_Leia = false;

    static void call(String name, Object[] args)
    {
        Call call = new Call(name, args);
        s_Calls.add(call);
        System.out.println("engine: " + call);
    }
}
