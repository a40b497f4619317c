/*
 * Abstract base for web controllers, holding only a class logger.
 */
package com.draletro.springboot.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseController {
    private static final Logger log = LoggerFactory.getLogger(BaseController.class);

}
