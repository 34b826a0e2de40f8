// Stand-in for com.usercentrics.sdk.UsercentricsBanner (Usercentrics consent SDK): the consent banner's two layers as AlertDialogs; the choice is kept.
package com.usercentrics.sdk;

import android.app.AlertDialog;
import android.content.Context;

import com.usercentrics.sdk.UsercentricsConsentUserResponse.UserInteraction;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UsercentricsBanner
{
    private final Context m_Context;

    /**
     * This stub ignores the settings argument, whereas the real banner applies the given banner
     * settings to its look.
     */
    public UsercentricsBanner(Context context, Object settings)
    {
        m_Context = context;
    }

    // Accept All / Deny All, or More for the second layer
    public void showFirstLayer(Function1<UsercentricsConsentUserResponse, Unit> callback)
    {
        StringBuilder message = new StringBuilder("We use these services, which need your consent:");
        for (String[] service : Usercentrics.SERVICES)
            message.append("\n- ").append(service[1]);

        // This stub shows a plain AlertDialog with fixed English texts, whereas the real banner
        // takes its texts and layout from the loaded settings.
        new AlertDialog.Builder(m_Context)
                .setTitle("Privacy Settings")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Accept All", (dialog, which) -> answer(callback, UserInteraction.ACCEPT_ALL, all(true)))
                .setNegativeButton("Deny All", (dialog, which) -> answer(callback, UserInteraction.DENY_ALL, all(false)))
                .setNeutralButton("More", (dialog, which) -> showSecondLayer(callback))
                .show();
    }

    // One check box a service, starting from the kept choice; Save gives the checked ones
    public void showSecondLayer(Function1<UsercentricsConsentUserResponse, Unit> callback)
    {
        List<UsercentricsServiceConsent> current = Usercentrics.consents(m_Context);
        String[] names = new String[current.size()];
        boolean[] checked = new boolean[current.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = current.get(i).getDataProcessor();
            checked[i] = current.get(i).getStatus();
        }

        new AlertDialog.Builder(m_Context)
                .setTitle("Privacy Settings")
                .setCancelable(false)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("Save", (dialog, which) -> answer(callback, UserInteraction.GRANULAR, checked))
                .show();
    }

    private boolean[] all(boolean status)
    {
        boolean[] statuses = new boolean[Usercentrics.SERVICES.length];
        Arrays.fill(statuses, status);
        return statuses;
    }

    private void answer(Function1<UsercentricsConsentUserResponse, Unit> callback, UserInteraction interaction, boolean[] statuses)
    {
        callback.invoke(new UsercentricsConsentUserResponse(interaction, Usercentrics.keepChoice(m_Context, statuses)));
    }
}
