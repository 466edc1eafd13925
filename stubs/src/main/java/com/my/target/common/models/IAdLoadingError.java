// Stand-in for the MyTarget (VK Ads) SDK: why a load brought no ad.
package com.my.target.common.models;

public interface IAdLoadingError {
    String getMessage();
}
