package com.selbero.azimov.interfaces;

import java.util.Date;

/**
 * A message of the event's social network (a post or a comment).
 */
public interface PSNMessage {
    String getUUID();

    String getMessage();

    Date getDate();
}
