package com.seltevel.events;

import com.seltevel.unity.UnityBridge;

public class EventDispatcher {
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

  public static void panelShow()
  {
    UnityBridge.onPanelShow();
  }

  public static void panelClick()
  {
    UnityBridge.onPanelClick();
  }

  public static void panelNofill()
  {
    UnityBridge.onPanelNoFill();
  }

  public static void panelError(String _error)
  {
    UnityBridge.onPanelError(_error);
  }

  public static void sendAdLoadedEvent(int _ad_type)
  {
    switch(_ad_type)
    {
      case 0:
        staticLoaded();
        break;
      case 1:
        videoLoaded();
        break;
      case 2:
        videoInterstitialLoaded();
        break;
      case 3:
        panelLoaded();
        break;
    }
  }

  public static void sendNoFillEvent(int _ad_type)
  {
    switch(_ad_type)
    {
      case 0:
        staticNoFill();
        break;
      case 1:
        videoNoFill();
        break;
      case 2:
        videoInterstitialNoFill();
        break;
      case 3:
        panelNofill();
        break;
    }
  }

  public static void sendErrorEvent(int _ad_type, String _message)
  {
    switch(_ad_type)
    {
      case 0:
        staticError(_message);
        break;
      case 1:
        videoError(_message);
        break;
      case 2:
        videoInterstitialError(_message);
        break;
      case 3:
        panelError(_message);
        break;
    }
  }
}
