// Stand-in for com.usercentrics.sdk.UsercentricsConsentUserResponse (Usercentrics consent SDK): what the user chose in the banner.
package com.usercentrics.sdk;

import java.util.List;

public class UsercentricsConsentUserResponse
{
    // Stands in for com.usercentrics.sdk.UsercentricsUserInteraction
    public enum UserInteraction
    {
        ACCEPT_ALL,
        DENY_ALL,
        GRANULAR
    }

    private final UserInteraction m_UserInteraction;
    private final List<UsercentricsServiceConsent> m_Consents;

    UsercentricsConsentUserResponse(UserInteraction userInteraction, List<UsercentricsServiceConsent> consents)
    {
        m_UserInteraction = userInteraction;
        m_Consents = consents;
    }

    public UserInteraction getUserInteraction()
    {
        return m_UserInteraction;
    }

    public List<UsercentricsServiceConsent> getConsents()
    {
        return m_Consents;
    }
}
