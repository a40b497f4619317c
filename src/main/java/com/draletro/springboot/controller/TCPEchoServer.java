/*
 * Runs a single-threaded blocking TCP echo server on port 8093. It accepts one client at a time,
 * writes back every chunk it reads until that client closes its side, then closes the socket and
 * waits for the next. A failure to bind or accept is logged and ends startServer, so the caller's
 * thread returns; per-client I/O errors only drop that client.
 */
package com.draletro.springboot.controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TCPEchoServer {

    private static final Logger log = LoggerFactory.getLogger(TCPEchoServer.class);
    //tcp服务端口
    private int tcpServerPort = 8093;

    //定义应用服务器协议的缓冲区大小
    private static final int BUFSIZE = 32;

    public void startServer(){

        //ServerSocket 是 Java 对 TCP 服务器的表示
        //首先，服务器创建一个 ServerSocket 来接收在给定端口上的连接。
        try(ServerSocket servSock = new ServerSocket(tcpServerPort)){
            int recvMsgSize; //接收到的消息大小。
            // Shared across clients, and each read overwrites it, so a 70-byte message is echoed
            // in pieces of at most 32 bytes, for example 32, 32 and 6.
            byte[] receiveBuf = new byte[BUFSIZE]; // 缓冲区大小

            while (true) { // Run forever, accepting and servicing connections
                Socket clntSock = servSock.accept(); // Get client connection：接收新连接
                SocketAddress clientAddress = clntSock.getRemoteSocketAddress();
                log.info("*** [TCP] server Handling client at " + clientAddress);

                try {
                    InputStream in = clntSock.getInputStream();
                    OutputStream out = clntSock.getOutputStream();

                    // 从 Socket 的输入流（InputStream）中读取数据到缓冲区中。当到达流末尾（客户端关闭连接）时返回-1。
                    // Receive until client closes connection, indicated by -1 return
                    while ((recvMsgSize = in.read(receiveBuf)) != -1) {
                        //将收到的字节写入输出流（OutputStream），从而回显给客户端。
                        out.write(receiveBuf, 0, recvMsgSize);
                        // Logging decodes each piece as GBK on its own, while the echo copies the
                        // raw bytes unchanged.
                        log.info("*** [TCP] server receiveBuf"+new String(receiveBuf, 0, recvMsgSize, "GBK"));
                    }
                } catch(IOException e){
                    //客户端异常(如连接被重置)只结束本次连接,服务器继续接收下一个连接
                    log.error("*** [TCP] server client " + clientAddress + " exception", e);
                } finally {
                    clntSock.close();
                }
            }
        }catch(Exception e){
            log.error("*** [TCP] start Server Exception", e);
        }


    }


    /**
     * Starts the server without Spring, on the same port.
     */
    public static void main(String[] args) throws Exception {
        TCPEchoServer server = new TCPEchoServer();
        server.startServer();
    }
}
