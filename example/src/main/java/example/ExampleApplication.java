/*
 * Starts a Spring Boot application that is also its own REST controller, answering the root path
 * with the value that the shared Environment resolves for example.loginUrl.
 */
package example;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@RestController
public class ExampleApplication {

    @Autowired
    private Environment environment;

    /**
     * Answers with example.loginUrl, built on the base URL of this request.
     */
    @GetMapping("/")
    public String loginUrl() {
        // The property is read on every request rather than once at startup, so any placeholder in
        // its value is resolved at call time; getProperty gives null when the key is absent.
        return environment.getProperty("example.loginUrl");
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
