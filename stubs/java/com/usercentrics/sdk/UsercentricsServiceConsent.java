// Stand-in for com.usercentrics.sdk.UsercentricsServiceConsent (Usercentrics consent SDK): one service's consent status.
package com.usercentrics.sdk;

public class UsercentricsServiceConsent
{
    private final String m_TemplateId;
    private final boolean m_Status;
    private final String m_DataProcessor;

    /**
     * Keeps only template id, status and data processor, unlike the SDK class, which also carries
     * version and history.
     */
    UsercentricsServiceConsent(String templateId, boolean status, String dataProcessor)
    {
        m_TemplateId = templateId;
        m_Status = status;
        m_DataProcessor = dataProcessor;
    }

    public String getTemplateId()
    {
        return m_TemplateId;
    }

    public boolean getStatus()
    {
        return m_Status;
    }

    public String getDataProcessor()
    {
        return m_DataProcessor;
    }
}
