// Stand-in for the Facebook Audience Network SDK, which no registry serves: ad services are not
// rebuilt here. This stand-in never has an ad.
package com.facebook.ads;

public interface Ad {
}
