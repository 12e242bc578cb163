package h4

class h_2
