/*
 * Connects the activity's start and stop to the Flurry analytics agent. onStart initializes the
 * agent on its first run after construction, opens a session and tags it with the account from the
 * activity's "UserAccountInterface" when one exists. onStop tags the user again and ends the
 * session. Callers get a holder from CreateFlurryParam, fill it, then pass it to SendEvent, which
 * picks the logEvent overload.
 */
package com.lanlerel.platformlib.flurry;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.interfaces.UserAccountInterface;

public class FlurryInterface extends PlatformLibService {
    /**
     * Static, so it is shared by all instances, and each constructor call resets it to false.
     */
    private static boolean mInitialized;
    private static String m_ID;

    private static final boolean m_DEBUG = true;
    private static String m_TAG = "Flurry";

    public FlurryInterface(String FlurryID) {
        m_ID = FlurryID;
        mInitialized = false;
    }

    @Override
    public void onStart() {
        if (!mInitialized) {
            mInitialized = true;
            // The agent is initialized before the session starts.
            FlurryAgent.init(m_Activity, m_ID);
        }
        FlurryAgent.onStartSession(m_Activity);
        // The account is optional: with no interface or a null account, no user id is set.
        Object obj = m_Activity.getInterface("UserAccountInterface");
        if (obj != null) {
            UserAccountInterface acctInterface = (UserAccountInterface) obj;
            String userID = acctInterface.getAccount();
            if (userID != null) {
                FlurryAgent.setUserId(userID);
            }
        }
    }

    @Override
    public void onStop() {
        Object obj = m_Activity.getInterface("UserAccountInterface");
        if (obj != null) {
            UserAccountInterface acctInterface = (UserAccountInterface) obj;
            String userID = acctInterface.getAccount();
            if (userID != null) {
                FlurryAgent.setUserId(userID);
            }
        }
        FlurryAgent.onEndSession(m_Activity);
    }

    /**
     * Declared as Object, so the result must be cast to FlurryParams before it is passed to
     * SendEvent.
     */
    public Object CreateFlurryParam() {
        return new FlurryParams();
    }

    public void SendEvent(String event, FlurryParams params) {
        if (m_DEBUG) {
            Log.i(m_TAG, "SendEvent(" + event + ")");
        }

        FlurryEventRecordStatus FlurryStatus;

        // With null params the event is logged untimed and without parameters.
        if (params == null) {
            FlurryStatus = FlurryAgent.logEvent(event);
            if (m_DEBUG) {
                Log.i(m_TAG, "FlurryEventRecordStatus( " + FlurryStatus + " )");
            }
            return;
        }

        // An empty map still honours the timed flag through the two-argument overload.
        if (params.m_Params.size() == 0) {
            FlurryStatus = FlurryAgent.logEvent(event, params.m_Timed);
            if (m_DEBUG) {
                Log.i(m_TAG, "FlurryEventRecordStatus( " + FlurryStatus + " )");
            }
        } else {
            FlurryStatus = FlurryAgent.logEvent(event, params.m_Params, params.m_Timed);
            if (m_DEBUG) {
                Log.i(m_TAG, "FlurryEventRecordStatus( " + FlurryStatus + " )");
            }
        }
    }

    @Override
    public String getInterfaceName() {
        return "Flurry";
    }

}
