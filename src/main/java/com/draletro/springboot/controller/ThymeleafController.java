package com.draletro.springboot.controller;

import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("thymeleaf")
public class ThymeleafController {
    //resources/templates/ 目录下的 .html 作为页面

    /**
     * 此方法会访问templates下的hello2.html
     * @param map Map<String, Object>
     * @return view
     */
    @RequestMapping(value = "hello2")
    public String hello2(Map<String, Object> map) {
        map.put("msg", "Hello2 Thymeleaf");
        //由视图解析器解析视图名，渲染hello2.html页面。
        return "hello2";
    }
    
}
