/*
 * Empty marker type that lets LoveModel keep every service in one list.
 */
package com.calvitix.lover.model.service;

public interface IService {

}
