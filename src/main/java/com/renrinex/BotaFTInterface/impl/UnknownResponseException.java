package com.renrinex.BotaFTInterface.impl;

/** 
 * The Exception for handling the reponse from the F/T sensor which is not understand by this interface 
 */
public class UnknownResponseException extends Exception {

}
