/*
 * GET for predictions, optionally narrowed to one league; the body is parsed into a
 * GetPredictionsResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.GetPredictionsResponse;

public class GetPredictionsRequest extends GetModel<GetPredictionsResponse> {

    public GetPredictionsRequest(Integer league) {
        // null gives predictions, while 7 gives predictions/7.
        super("predictions" + (league == null ? "" : ("/" + league)));
    }

    @Override
    public GetPredictionsResponse response(byte[] input) {
        return gson.fromJson(new String(input), GetPredictionsResponse.class);
    }

}
