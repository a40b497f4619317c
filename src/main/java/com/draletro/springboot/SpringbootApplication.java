/*
 * Boots the Spring web application and then turns the main thread into the TCP echo server by
 * fetching the TCPEchoServer bean and calling its blocking startServer. The context is kept in a
 * static field so destroy can close it. Under an external servlet container only configure runs,
 * so the echo server is not started and ctx stays null.
 */
package com.draletro.springboot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.SecurityAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.ConfigurableApplicationContext;

import com.draletro.springboot.controller.TCPEchoServer;

@SpringBootApplication
//springboot自动配置
@EnableAutoConfiguration(exclude = SecurityAutoConfiguration.class)
//上述注解部分可替代为配置类注解:@Configuration\@ComponentScan\@EnableAutoConfiguration
public class SpringbootApplication extends SpringBootServletInitializer implements DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(SpringbootApplication.class);
    /**
     * Set only by main, so it stays null when the app is deployed through configure.
     */
    private static ConfigurableApplicationContext ctx;

    //部署到外部servlet容器时使用的启动配置
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(SpringbootApplication.class);
    }

    //内嵌tomcat
    public static void main(String[] args) {
        //run(),启动SpringApplication
        ctx = SpringApplication.run(SpringbootApplication.class, args);
        // Runs after the context is fully up, so the bean fetched next already exists.
        log.info("Test-Demo started!");
        //启动tcp回显服务器,一直阻塞在此
        ctx.getBean(TCPEchoServer.class).startServer();
    }

    @Override
    public void destroy(){
        // Guards against the external-container case, where ctx was never set.
        if(null != ctx && ctx.isRunning()) {
            ctx.close();
        }
    }

}
