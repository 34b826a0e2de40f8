// Stand-in for com.usercentrics.sdk.UsercentricsOptions (Usercentrics consent SDK): the settings id and options given to initialize.
package com.usercentrics.sdk;

public class UsercentricsOptions
{
    final String m_SettingsId;
    String m_RuleSetId;

    public UsercentricsOptions(String settingsId)
    {
        m_SettingsId = settingsId;
    }

    public void setRuleSetId(String ruleSetId)
    {
        m_RuleSetId = ruleSetId;
    }

    public void setConsentMediation(boolean consentMediation)
    {
    }
}
