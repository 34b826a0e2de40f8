// Stand-in for com.ironsource.mediationsdk.logger.IronSourceError (IronSource SDK): an error code with its message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
    private final int m_ErrorCode;
    private final String m_ErrorMessage;

    public IronSourceError(int errorCode, String errorMessage)
    {
        m_ErrorCode = errorCode;
        m_ErrorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }

    public String getErrorMessage()
    {
        return m_ErrorMessage;
    }
}
