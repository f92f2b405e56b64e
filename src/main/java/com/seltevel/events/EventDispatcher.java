/*
 * Relays ad lifecycle events to UnityBridge, with one static pass-through per ad format and event,
 * and holds no state of its own. The four formats are static, video, video interstitial and panel.
 * The send methods at the end map an AdLoader ad-type constant to the matching format's callback,
 * so a loader can report load, no-fill and error results without knowing the format.
 */
package com.seltevel.events;

import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.unity.UnityBridge;

public class EventDispatcher {
  /**
   * Each of these methods makes exactly one UnityBridge call with the same suffix and returns;
   * nothing is queued, filtered or retried here.
   */
  public static void staticLoaded()
  {
    UnityBridge.onStaticLoaded();
  }

  public static void staticOpened()
  {
    UnityBridge.onStaticOpened();
  }

  public static void staticClicked()
  {
    UnityBridge.onStaticClicked();
  }

  public static void staticClosed()
  {
    UnityBridge.onStaticClosed();
  }

  public static void staticNoFill()
  {
    UnityBridge.onStaticNoFill();
  }

  /**
   * The error text is forwarded exactly as given.
   */
  public static void staticError(String _error)
  {
    UnityBridge.onStaticError(_error);
  }

  public static void videoInterstitialLoaded()
  {
    UnityBridge.onVideoInterstitialLoaded();
  }

  public static void videoInterstitialOpened()
  {
    UnityBridge.onVideoInterstitialOpened();
  }

  public static void videoInterstitialClosed()
  {
    UnityBridge.onVideoInterstitialClosed();
  }

  /**
   * Only the two video formats have a completed event; static and panel ads report no completion.
   */
  public static void videoInterstitialCompleted()
  {
    UnityBridge.onVideoInterstitialCompleted();
  }

  public static void videoInterstitialClicked()
  {
    UnityBridge.onVideoInterstitialClicked();
  }

  public static void videoInterstitialNoFill()
  {
    UnityBridge.onVideoInterstitialNoFill();
  }

  public static void videoInterstitialError(String _error)
  {
    UnityBridge.onVideoInterstitialError(_error);
  }

  public static void videoLoaded()
  {
    UnityBridge.onVideoLoaded();
  }

  public static void videoOpened()
  {
    UnityBridge.onVideoOpened();
  }

  public static void videoClosed()
  {
    UnityBridge.onVideoClosed();
  }

  public static void videoCompleted()
  {
    UnityBridge.onVideoCompleted();
  }

  public static void videoClicked()
  {
    UnityBridge.onVideoClicked();
  }

  public static void videoNoFill()
  {
    UnityBridge.onVideoNoFill();
  }

  public static void videoError(String _error)
  {
    UnityBridge.onVideoError(_error);
  }

  public static void panelLoaded()
  {
    UnityBridge.onPanelLoaded();
  }

  /**
   * Panel ads use show and click where the other formats use opened and clicked, and they have no
   * closed event.
   */
  public static void panelShow()
  {
    UnityBridge.onPanelShow();
  }

  public static void panelClick()
  {
    UnityBridge.onPanelClick();
  }

  public static void panelNoFill()
  {
    UnityBridge.onPanelNoFill();
  }

  public static void panelError(String _error)
  {
    UnityBridge.onPanelError(_error);
  }

  /**
   * Any ad type outside the four AdLoader constants matches no case, so the call does nothing,
   * with no log or exception.
   */
  public static void sendAdLoadedEvent(int _ad_type)
  {
    switch(_ad_type)
    {
      case AdLoader.AD_TYPE_STATIC:
        staticLoaded();
        break;
      case AdLoader.AD_TYPE_VIDEO:
        videoLoaded();
        break;
      case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
        videoInterstitialLoaded();
        break;
      case AdLoader.AD_TYPE_PANEL:
        panelLoaded();
        break;
    }
  }

  public static void sendNoFillEvent(int _ad_type)
  {
    switch(_ad_type)
    {
      case AdLoader.AD_TYPE_STATIC:
        staticNoFill();
        break;
      case AdLoader.AD_TYPE_VIDEO:
        videoNoFill();
        break;
      case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
        videoInterstitialNoFill();
        break;
      case AdLoader.AD_TYPE_PANEL:
        panelNoFill();
        break;
    }
  }

  /**
   * Uses the same type mapping as the two methods above; _message reaches the chosen error
   * callback unchanged.
   */
  public static void sendErrorEvent(int _ad_type, String _message)
  {
    switch(_ad_type)
    {
      case AdLoader.AD_TYPE_STATIC:
        staticError(_message);
        break;
      case AdLoader.AD_TYPE_VIDEO:
        videoError(_message);
        break;
      case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
        videoInterstitialError(_message);
        break;
      case AdLoader.AD_TYPE_PANEL:
        panelError(_message);
        break;
    }
  }
}
