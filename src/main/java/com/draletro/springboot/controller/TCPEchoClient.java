/*
 * Sends one string to the echo server on fixed port 8093 and reads back exactly as many bytes as
 * it sent, reusing the send buffer for the reply.
 */
package com.draletro.springboot.controller;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPEchoClient {

    private static final Logger log = LoggerFactory.getLogger(TCPEchoClient.class);

    //tcp服务端口
    private int tcpServerPort = 8093;

    /**
     * Calls the web controller's hello directly against localhost, and that method builds its own
     * client.
     */
    public static void main(String[] args) {
        TcpClientController tcpClientController = new TcpClientController();
        tcpClientController.hello("127.0.0.1", "hello tom!!");
    }

    public String hello(String server, String words) {
        log.info("***[TCP] tcp port :{}", tcpServerPort);
        try(Socket socket = new Socket(server, tcpServerPort)){
            socket.setSoTimeout(10000); //读取回显最多等待10秒
            byte[] data = words.getBytes(); //获取words的数据到字节数组中
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            log.info("*** [TCP] client sayWord:{}***", words);
            out.write(data); // 发送数据到服务器

            int totalBytesRcvd = 0; //已从服务器收到的字节总数
            int bytesRcvd;

            // 从服务器接收回应，所有发出的字节都应被回显
            while (totalBytesRcvd < data.length) {
                // Each read asks only for the bytes still missing: with 11 bytes sent and 4
                // received, the next read requests at most 7, so the echoed bytes fill data in
                // order. A -1 before that point ends the exchange with an error.
                if ((bytesRcvd = in.read(data, totalBytesRcvd, data.length - totalBytesRcvd)) == -1)
                    throw new SocketException("Connection closed prematurely");
                totalBytesRcvd += bytesRcvd;
            }
            // 因为 data 现在包含了数据，所以可以直接转换为字符串了
            log.info("*** [TCP] client word Receved {} / {}", words, new String(data));
            socket.close(); //关闭套接字，并释放所有相关联的资源
        } catch(Exception e){
            // Any failure, including a read that waits past 10 seconds or a null words, is logged
            // and rethrown wrapped.
            log.error("*** [TCP] client " + words +" exception!!", e);
            //回显失败时抛出异常告知调用者
            throw new IllegalStateException("*** [TCP] client " + words + " echo failed", e);
        }
        // Returns the caller's own words, not the decoded echo, and only after every byte has come
        // back.
        return words;

    }
}
