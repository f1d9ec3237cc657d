// Stand-in for the maker's framework class PzNetworkJSON: the app only names it as a list element type.
package com.ralrilix.framework.network;

public class PzNetworkJSON {
}
