/*
 * POST to prediction that carries every given GamePrediction as one JSON string in the json
 * parameter. The reply is parsed into a SubmitPredictionsResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.PostModel;
import com.belsabex.api.prediction.GamePrediction;
import com.belsabex.api.response.SubmitPredictionsResponse;

public class SubmitPredictionsRequest extends PostModel<SubmitPredictionsResponse> {

    public SubmitPredictionsRequest(GamePrediction[] preds) {
        super("prediction");

        // The wrapper places the array under its predictions field, so each game's scores and
        // scorer lists all travel inside that single string.
        String json = gson.toJson(new PredictionsJSONWrapper(preds));
        parameter("json", json);
    }

    @Override
    public SubmitPredictionsResponse response(byte[] input) {
        return gson.fromJson(new String(input), SubmitPredictionsResponse.class);
    }

    /**
     * Class object to describe the request object required by the API for a prediction
     * submission request
     */
    public static class PredictionsJSONWrapper {

        public GamePrediction[] predictions;

        public PredictionsJSONWrapper(GamePrediction[] predictions) {
            this.predictions = predictions;
        }

    }

}
