/*
 * PUT to profile/team that sends a team id and the current token; the reply is parsed into an
 * UpdateTeamResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.PutModel;
import com.belsabex.api.model.Team;
import com.belsabex.api.response.UpdateTeamResponse;
import com.belsabex.internal.Persistant;

public class UpdateTeamRequest extends PutModel<UpdateTeamResponse> {

    public UpdateTeamRequest(Team team) {
        super("profile/team");

        //set the attributes required by PUT /profile/team [team id and token]
        add("team", team.id);
        // The token is read once here, so a request built before the token changes sends the old
        // value.
        add("token", Persistant.tokenPair.token());

    }

    @Override
    public UpdateTeamResponse response(byte[] input) {
        return gson.fromJson(new String(input), UpdateTeamResponse.class);
    }

}
