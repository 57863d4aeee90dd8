// Stand-in for the Facebook Audience Network SDK, which the game supplies: the ad handed to listeners.
package com.facebook.ads;

public interface Ad {
}
