// Stand-in for com.usercentrics.sdk.UsercentricsReadyStatus (Usercentrics consent SDK): whether a choice is still to be asked for, and the current consents.
package com.usercentrics.sdk;

import java.util.List;

public class UsercentricsReadyStatus
{
    private final boolean m_ShouldCollectConsent;
    private final List<UsercentricsServiceConsent> m_Consents;

    UsercentricsReadyStatus(boolean shouldCollectConsent, List<UsercentricsServiceConsent> consents)
    {
        m_ShouldCollectConsent = shouldCollectConsent;
        m_Consents = consents;
    }

    public boolean getShouldCollectConsent()
    {
        return m_ShouldCollectConsent;
    }

    public List<UsercentricsServiceConsent> getConsents()
    {
        return m_Consents;
    }
}
