/*
 * Exposes GET /sayhello, which relays the words query parameter to the echo server at the given
 * host. It returns the original words once the whole echo has arrived.
 */
package com.draletro.springboot.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping
public class TcpClientController extends BaseController{

    private static final Logger log = LoggerFactory.getLogger(TcpClientController.class);

    @GetMapping("/sayhello")
    public String hello(@RequestParam("server") String server, @RequestParam("words") String words){
        // A new client is made for each request, and its failures surface to the caller as
        // IllegalStateException.
        TCPEchoClient client = new TCPEchoClient();
        return client.hello(server,words);
    }

}
