// Stand-in for the Facebook SDK (com.facebook), which is not served here: the response handed with
// a Graph API answer; callers read only the JSON object.
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
