var app_config={"rootPath":"http://127.0.0.1:8080","aliyunImageDomain":"oss-cn-shenzhen.aliyuncs.com","cloudCourseImageDomain":"images.localhost"};
