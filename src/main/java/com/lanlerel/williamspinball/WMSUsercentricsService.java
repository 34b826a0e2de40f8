/*
 * Connects the Usercentrics consent SDK to native code through a callback ID that native code
 * registers with SetCallback. CollectConsent waits for the SDK to be ready, then either shows the
 * first banner layer after switching language or reports the stored consents at once.
 * CustomizeConsent always opens the second layer. In both cases the consents are turned into
 * ConsentInfo pairs and sent to Native.onCallback with code 0, while an isReady failure sends code
 * 1 with no data. While the ID is still -1, no callback goes out.
 */
package com.lanlerel.williamspinball;

import android.os.Bundle;
import android.util.Log;

import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class WMSUsercentricsService extends PlatformLibService {
  private static final String TAG = "UsercentricsService";

  public String getInterfaceName() {
    return TAG;
  }

  /**
   * -1 means no native callback is registered, and every Native.onCallback call is skipped while
   * it holds this value.
   */
  private int m_CallbackID = -1;
  /**
   * Template ID and granted status of one service consent, passed to native code as an element of
   * an array.
   */
  class ConsentInfo {
    ConsentInfo(String templateId, boolean status) {m_TemplateId = templateId; m_Status = status;}
    public String m_TemplateId;
    public boolean m_Status;
  }

  /**
   * Both banner layers share this handler, so consents chosen by the user reach native code by the
   * same path as stored ones.
   */
  private Function1<UsercentricsConsentUserResponse, Unit> handleUserResponse = new Function1<UsercentricsConsentUserResponse, Unit>() {
    @Override
    public Unit invoke (UsercentricsConsentUserResponse response) {
      Log.d(TAG, "User Interaction: " + response.getUserInteraction());
      Usercentrics_applyConsent(response.getConsents());
      return Unit.INSTANCE;
    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void SetCallback (int callbackID){
    m_CallbackID = callbackID;
  }

  private void Initialize (String settingsId, String ruleSetId) {
    UsercentricsOptions options = new UsercentricsOptions(settingsId);
    options.setRuleSetId(ruleSetId);
    options.setConsentMediation(true);
    Log.d(TAG, "initializing with settings id: " + settingsId + " and ruleSetId: " + ruleSetId);
    Usercentrics.initialize(m_Activity.getApplicationContext(), options);
  }

  /**
   * The list is raw because it comes from both the ready status and the user response, and each
   * element is cast, so a non-consent element throws. For example, two consents yield a
   * two-element array with code 0, and an empty list still calls back with an empty array.
   */
  private void Usercentrics_applyConsent(List consents) {
    ArrayList<ConsentInfo> consentInfos = new ArrayList<>();
    for (Object c : consents) {
      UsercentricsServiceConsent consent = (UsercentricsServiceConsent) c;
      Log.d(TAG, "dataProcessor: " + consent.getDataProcessor() + " templateId: " + consent.getTemplateId() + " status: " + consent.getStatus());
      consentInfos.add(new ConsentInfo(consent.getTemplateId(), consent.getStatus()));
    }
    if (m_CallbackID != -1)
      Native.onCallback(m_CallbackID, 0, consentInfos.toArray(new ConsentInfo[consentInfos.size()]));
  }

  public void CollectConsent (String language) {
    Usercentrics.isReady(new Function1<UsercentricsReadyStatus, Unit>() {
      @Override
      public Unit invoke(UsercentricsReadyStatus status) {
        Log.d(TAG, "shouldCollectConsent: " + status.getShouldCollectConsent());
        // A banner appears only when the SDK asks for consent; otherwise the already stored
        // consents are reported straight away.
        if (status.getShouldCollectConsent()) {
          Usercentrics.getInstance().changeLanguage(language, new Function0<Unit>() {
            @Override
            public Unit invoke() {
              ShowFirstLayer();
              return Unit.INSTANCE;
            }
          }, new Function1<UsercentricsError, Unit>() {
            @Override
            public Unit invoke(UsercentricsError err) {
              Log.d(TAG, "changeLanguage error: " + err.getMessage());
              ShowFirstLayer();
              return Unit.INSTANCE;
            }
          });
        } else {
          Log.d(TAG, "consents: " + status.getConsents().size());
          Usercentrics_applyConsent(status.getConsents());
        }
        return Unit.INSTANCE;
      }
    }, new Function1<UsercentricsError, Unit>() {
      @Override
      public Unit invoke(UsercentricsError err) {
        Log.d(TAG, "isReady error: " + err.getMessage());
        // Code 1 with a null payload tells native code that the SDK never became ready.
        if (m_CallbackID != -1)
          Native.onCallback(m_CallbackID, 1, null);
        return Unit.INSTANCE;
      }
    });
  }

  /**
   * Unlike CollectConsent, this goes through getInstance directly without waiting for isReady, and
   * it opens the second layer whether or not consent is needed.
   */
  public void CustomizeConsent (String language) {
    Usercentrics.getInstance().changeLanguage(language, new Function0<Unit>() {
      @Override
      public Unit invoke() {
        ShowSecondLayer();
        return Unit.INSTANCE;
      }
    }, new Function1<UsercentricsError, Unit>() {
      @Override
      public Unit invoke(UsercentricsError error) {
        Log.d(TAG, "changeLanguage error: " + error.getMessage());
        ShowSecondLayer();
        return Unit.INSTANCE;
      }
    });
  }

  /**
   * Returns true when the TCF2 GDPR flag is off, or when it is on and the user is located in the
   * EU. Returns false when GDPR applies outside the EU, or when any exception is thrown while
   * reading the CMP data.
   */
  public boolean CanDisplayPopup() {
    boolean displayPopup = false;
    try {
      boolean isGdprAppliesInSettings = Usercentrics.getInstance().getCMPData().getSettings().getTcf2().getGdprApplies();
      if (isGdprAppliesInSettings) {
        boolean isUserLocationInEU = Usercentrics.getInstance().getCMPData().getUserLocation().isInEU();
        if (!isUserLocationInEU)
          return false;
      }
      displayPopup = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return displayPopup;
  }

  private void ShowFirstLayer() {
    // The Thread is used only as a Runnable for the UI thread and is never started.
    m_Activity.runOnUiThread(new Thread(new Runnable() {
      public void run() {
        try {
          // A new banner is built on each call, and if it throws, the error is only printed and
          // native code gets no callback.
          UsercentricsBanner banner = new UsercentricsBanner(m_Activity, null);
          banner.showFirstLayer(handleUserResponse);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }));
  }

  private void ShowSecondLayer() {
    m_Activity.runOnUiThread(new Thread(new Runnable() {
      public void run() {
        try {
          UsercentricsBanner banner = new UsercentricsBanner(m_Activity, null);
          banner.showSecondLayer(handleUserResponse);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }));
  }
}
