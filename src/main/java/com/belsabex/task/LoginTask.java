/*
 * Declares LoginTask as an empty class with no members or behavior.
 */
package com.belsabex.task;

public class LoginTask{
    
}
